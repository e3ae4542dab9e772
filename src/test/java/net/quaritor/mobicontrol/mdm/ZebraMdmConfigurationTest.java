package net.quaritor.mobicontrol.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import app.zebra.ZebraMxFrameworkClient;

import org.junit.Test;

/**
 * The MDM configuration of a Zebra MX device (the registry's "mdm-configuration" module for the
 * Zebra recipes): well-formed XML goes to the MX framework and its answer comes back; malformed
 * XML never reaches the framework, and a framework that answers nothing is an error.
 */
public class ZebraMdmConfigurationTest {
    private final List<String> sent = new ArrayList<>();
    private String answer;

    @Test
    public void onlyWellFormedXmlReachesTheMxFramework() throws Exception {
        Injector injector = Guice.createInjector(new ZebraMdmConfigurationModule(),
                binder -> binder.bind(ZebraMxFrameworkClient.class).toInstance(new ZebraMxFrameworkClient() {
                    @Override
                    public String processXML(String xml) {
                        sent.add(xml);
                        return answer;
                    }

                    @Override
                    public String getValue(String attributeId) {
                        throw new AssertionError("not asked");
                    }
                }));
        MdmConfigurationManager manager = injector.getInstance(MdmConfigurationManager.class);
        assertTrue(manager instanceof ZebraMdmConfigurationManager);

        answer = "<wap-provisioningdoc/>";
        String request = "<wap-provisioningdoc><characteristic type=\"Clock\"/></wap-provisioningdoc>";
        assertEquals(answer, manager.configure(request));
        assertEquals(1, sent.size());
        assertEquals(request, sent.get(0));

        try {
            manager.configure("<wap-provisioningdoc><characteristic>");
            fail("malformed XML was accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("malformed XML is not sent", 1, sent.size());
        }

        answer = null;
        try {
            manager.configure(request);
            fail("no answer from the framework was taken as one");
        } catch (IllegalStateException expected) {
            assertEquals(2, sent.size());
        }
    }
}
