package comm.asyncfile;

import static org.junit.Assert.assertTrue;

import app.messagebus.FileDownloadNotifier;
import app.messagebus.MessageBus;
import app.settings.NoOpSettingsStorage;
import comm.messages.CommMessageSender;
import comm.messages.FileBlockMsg;

import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A saver reads the blocks of one file from its channel until the final block.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseFileSaverTest {

    @Test
    public void stoppingATransferInProgressEndsTheSaver() throws Exception {
        MessageBus bus = new MessageBus(Runnable::run);
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
        BaseFileSaver saver = new BaseFileSaver("file.mrx.tmp", new NoOpSettingsStorage(), bus, new CommMessageSender(),
                new ConcurrentHashMap<>(), scope, ChannelKt.Channel(Integer.MAX_VALUE, BufferOverflow.SUSPEND, null),
                new FileDownloadNotifier(bus)) {
            {
                start();
            }
        };

        // One block of the file arrives, then the connection drops and no further block comes.
        saver.save(new FileBlockMsg(null));
        saver.stop();

        Job job = scope.getCoroutineContext().get(Job.Key);
        long deadline = System.currentTimeMillis() + 5_000;
        while (!job.isCancelled() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(job.isCancelled());
    }
}
