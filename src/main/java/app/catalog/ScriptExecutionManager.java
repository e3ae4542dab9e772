/*
 * Runs pre-install and post-install scripts for catalog apps one at a time, ordered by priority
 * and then by timestamp. Callers add jobs through the enqueue methods, which start executeNext
 * only when the idle flag shows that no job chain is active. Each dispatched script's result
 * handler calls onScriptFinished, which records the result and pulls the next job, so the chain
 * continues until the queue is empty and idle is set again. runPreInstall is a separate
 * synchronous path. shouldEnqueue checks the queue, the running job and storage so that a script
 * is not queued twice.
 */
package app.catalog;

import com.google.inject.Inject;

import app.script.ExecutionResult;
import app.script.ScriptResult;
import app.script.ScriptRunOptions;
import app.script.ScriptService;
import app.util2.PackageInspector;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.sequences.SequencesKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.TuplesKt;

public final class ScriptExecutionManager {
   /**
    * Persists finished executions. Its hasExecution check blocks re-queuing, and
    * PackageEventReceiver deletes its records on uninstall and on wipe.
    */
   private final AppCatalogScriptExecutionDao storage;
   private final ScriptService scriptExecutor;
   private final ScriptStatusReporter reporter;
   private final PackageInspector packageInfoRetriever;
   /**
    * Sorts ascending by priority value, so a job with priority 1 runs before one with priority 2.
    */
   private final Comparator<ScriptExecutionManager.ScriptJobItem> priorityComparator;
   /**
    * Acts as the tie-breaker: among equal priorities the smaller timestamp runs first, so 300 runs
    * before 500.
    */
   private final Comparator<ScriptExecutionManager.ScriptJobItem> timestampComparator;
   /**
    * Unbounded, so offer always succeeds. Its iterator has no guaranteed order, which does not
    * matter to shouldEnqueue because it scans every element.
    */
   private final PriorityBlockingQueue<ScriptExecutionManager.ScriptJobItem> queue;
   /**
    * True when no job chain is running. compareAndSet(true, false) in the enqueue methods lets
    * exactly one caller start executeNext, and only executeNext sets the flag back to true, when
    * it finds the queue empty.
    */
   private final AtomicBoolean idle;
   /**
    * Holds the job last taken by executeNext. finishJob clears it, and shouldEnqueue uses it to
    * avoid queuing a script that is already running.
    */
   private ScriptExecutionManager.ScriptJobItem currentJob;
   private static final int INITIAL_CAPACITY = 100;
   private static final Logger LOG;
   public static final ScriptExecutionManager.Companion Companion;

   @Inject
   public ScriptExecutionManager(AppCatalogScriptExecutionDao appCatalogScriptExecutorStorage, ScriptService scriptExecutor, ScriptStatusReporter scriptReporter, PackageInspector packageInfoRetriever) {
      Intrinsics.checkNotNullParameter(appCatalogScriptExecutorStorage, "appCatalogScriptExecutorStorage");
      Intrinsics.checkNotNullParameter(scriptExecutor, "scriptExecutor");
      Intrinsics.checkNotNullParameter(scriptReporter, "scriptReporter");
      Intrinsics.checkNotNullParameter(packageInfoRetriever, "packageInfoRetriever");
      this.storage = appCatalogScriptExecutorStorage;
      this.scriptExecutor = scriptExecutor;
      this.reporter = scriptReporter;
      this.packageInfoRetriever = packageInfoRetriever;
      this.priorityComparator = (o1, o2) -> {
         return comparePriority(o1, o2);
      };
      this.timestampComparator = (o1, o2) -> {
         return compareTimestamp(o1, o2);
      };
      // The queue order comes from the two comparators passed together to ComparisonsKt.then: priority first,
      // then timestamp.
      this.queue = new PriorityBlockingQueue<>(100, ComparisonsKt.then(this.priorityComparator, this.timestampComparator));
      this.idle = new AtomicBoolean(true);
   }

   private final synchronized void executeNext() {
      // The queue is checked under the lock, and every offer in this class also happens under that
      // lock, so the poll below returns the job that was peeked.
      if (this.queue.peek() == null) {
         this.idle.set(true);
      } else {
         ScriptExecutionManager.ScriptJobItem job = this.queue.poll();
         if (job != null) {
            this.currentJob = job;
            ScriptExecutionManager manager = this;
            // The result handler ties the dispatched script back to this job.
            // withSendDsReport(false) is set here, and results are reported through finishJob from
            // the handler.
            ScriptRunOptions opt = new ScriptRunOptions.Builder(null, null, null, false, false, false, false, 127, null).withSendDsReport(false).withScriptResultHandler(scriptResult -> onScriptFinished(job, manager, scriptResult)).build();
            // PRE_INSTALL jobs run whether or not the app is present. Any other type needs the app
            // installed, and otherwise the job is recorded as FAILED without running.
            if (job.getScriptTypeValue() != ScriptType.PRE_INSTALL && !this.packageInfoRetriever.isInstalled(job.getAppIdentifier())) {
               LOG.debug("Failed to execute POST_INSTALL script for {}. Not installed", job.getAppIdentifier());
               ScriptResult failedResult = ScriptResult.fromDescriptionAndResult(job.getDisplayName() + " not installed", ExecutionResult.FAILED);
               Intrinsics.checkNotNullExpressionValue(failedResult, "fromDescriptionAndResult(...)");
               // Recorded and saved like a real run, so hasExecution blocks this script later. The
               // next job is then tried at once by recursion, which adds one stack frame per
               // skipped job.
               this.finishJob(job, failedResult);
               this.executeNext();
            } else {
               LOG.debug("Execute {} script for app {}", job.getScriptTypeValue(), job.getAppIdentifier());
               // The chain continues only when the handler set above calls onScriptFinished.
               this.scriptExecutor.dispatch(job.getScriptContent().getScriptText(), opt);
            }
         }

      }
   }

   /**
    * The job is reported first, then persisted, then cleared as current if it is the running job. After the save,
    * hasExecution in shouldEnqueue can stop the same script from being queued again.
    */
   private final void finishJob(ScriptExecutionManager.ScriptJobItem job, ScriptResult scriptResult) {
      this.reporter.reportResult(job.getAppIdentifier(), job.getDisplayName(), job.getScriptContent().getReferenceId(), job.getScriptTypeValue(), scriptResult);
      AfwAppCatalogScriptStatus descriptor = new AfwAppCatalogScriptStatus(job.getAppIdentifier(), job.getScriptTypeValue(), job.getScriptContent().getReferenceId());
      this.storage.saveExecution(descriptor);
      if (this.currentJob == job) {
         this.currentJob = null;
      }
   }

   // True when the entry has such a script that is neither queued, running nor already executed.
   private final boolean shouldEnqueue(AppCatalogEntry entry, ScriptType scriptType) {
      boolean notInQueue = true;
      Iterator<ScriptExecutionManager.ScriptJobItem> iterator = this.queue.iterator();
      while (iterator.hasNext()) {
         ScriptExecutionManager.ScriptJobItem item = iterator.next();
         // Queued items hold the entry's app title as their appId, so the title is the key matched
         // here.
         if (Intrinsics.areEqual(item.getAppIdentifier(), entry.getAppTitle()) && item.getScriptTypeValue() == scriptType) {
            notInQueue = false;
            break;
         }
      }

      // Storage is queried only when the entry has a script of this type and that script is not
      // already queued.
      if (entry.getScript(scriptType).isPresent() && notInQueue && !this.storage.hasExecution(entry.getAppTitle(), scriptType)) {
         ScriptExecutionManager.ScriptJobItem current = this.currentJob;
         // Compares (appId, type) pairs. With no current job the left side is null and never
         // equal, so the check passes. Example: a current (A, POST_INSTALL) blocks a new (A,
         // POST_INSTALL) but not (A, PRE_INSTALL).
         return !Intrinsics.areEqual(current != null ? TuplesKt.to(current.getAppIdentifier(), current.getScriptTypeValue()) : null, TuplesKt.to(entry.getAppTitle(), scriptType));
      }
      return false;
   }

   private static final int comparePriority(ScriptExecutionManager.ScriptJobItem o1, ScriptExecutionManager.ScriptJobItem o2) {
      // Intrinsics.compare returns -1, 0 or 1 for the two ints.
      return Intrinsics.compare(o1.getPriorityValue(), o2.getPriorityValue());
   }

   private static final int compareTimestamp(ScriptExecutionManager.ScriptJobItem o1, ScriptExecutionManager.ScriptJobItem o2) {
      return Intrinsics.compare(o1.getTimestampValue(), o2.getTimestampValue());
   }

   /**
    * Deletes every stored execution for the app, so its scripts may be queued again.
    */
   public final void clearHistory(String appId) {
      Intrinsics.checkNotNullParameter(appId, "appId");
      LOG.debug("Cleanup application script history {}", appId);
      this.storage.deleteByAppId(appId);
   }

   /**
    * Runs on the caller's thread outside the queue while holding the manager lock. Other
    * synchronized calls wait until the script returns. finishJob afterwards leaves currentJob
    * of a running queued job in place.
    */
   public final synchronized void runPreInstall(AppCatalogEntry entry) {
      Intrinsics.checkNotNullParameter(entry, "entry");
      ScriptType scriptType = ScriptType.PRE_INSTALL;
      // Skipped when the app is already installed or when shouldEnqueue finds the script queued,
      // running or recorded.
      if (this.shouldEnqueue(entry, scriptType) && !this.packageInfoRetriever.isInstalled(entry.getAppTitle())) {
         LOG.debug("Execute preInstall script for enterprise app: {}", entry.getAppTitle());
         Object[] args = new Object[3];
         long startTime = System.currentTimeMillis();
         ScriptRunOptions options = new ScriptRunOptions.Builder(null, null, null, false, false, false, false, 127, null).withSendDsReport(false).build();
         // Blocks until the script returns, unlike dispatch in executeNext. get() finds a value
         // here because shouldEnqueue required the script to be present.
         ScriptResult scriptResult = this.scriptExecutor.executeScript(entry.getScript(scriptType).get().getScriptText(), options);
         Intrinsics.checkNotNullExpressionValue(scriptResult, "execute(...)");
         args[0] = entry.getAppTitle();
         args[1] = scriptResult.isSuccessful();
         // Elapsed wall-clock milliseconds; for example, a start of 1000 and an end of 1450 give
         // 450.
         args[2] = System.currentTimeMillis() - startTime;
         LOG.debug("Finished preInstall script for enterprise app: {}, isSuccess {}, time {}ms", args);
         // Built only to carry the entry's data into finishJob; it never enters the queue.
         ScriptExecutionManager.ScriptJobItem job = new ScriptExecutionManager.ScriptJobItem(entry, scriptType);
         this.finishJob(job, scriptResult);
      }
   }

   public final synchronized void enqueuePreInstall(List<AppCatalogEntry> entries, Set<String> installedApps) {
      Intrinsics.checkNotNullParameter(entries, "entries");
      Intrinsics.checkNotNullParameter(installedApps, "installedApps");
      ScriptExecutionManager manager = this;
      // The sequence is lazy, so each entry is tested only after the earlier ones have been
      // offered. A duplicate entry later in the list therefore fails the queue scan in
      // shouldEnqueue and is queued only once.
      for (Iterator iterator = SequencesKt.filter(CollectionsKt.asSequence(entries), candidate -> needsPreInstall(installedApps, manager, candidate)).iterator(); iterator.hasNext();) {
         AppCatalogEntry entry = (AppCatalogEntry) iterator.next();
         LOG.debug("Enqueued preInstall script. app = {}", entry.getAppTitle());
         this.queue.offer(new ScriptExecutionManager.ScriptJobItem(entry, ScriptType.PRE_INSTALL));
      }

      // Runs even when nothing was offered; executeNext then sees an empty queue and sets idle
      // back to true.
      if (this.idle.compareAndSet(true, false)) {
         this.executeNext();
      }

   }

   public final synchronized void enqueuePostInstall(AppCatalogEntry entry) {
      Intrinsics.checkNotNullParameter(entry, "entry");
      ScriptType scriptType = ScriptType.POST_INSTALL;
      // Unlike enqueuePreInstall, this starts the chain only when a job was actually added.
      if (this.shouldEnqueue(entry, scriptType)) {
         LOG.debug("Enqueued postInstall script. app = {}", entry.getAppTitle());
         this.queue.offer(new ScriptExecutionManager.ScriptJobItem(entry, scriptType));
         if (this.idle.compareAndSet(true, false)) {
            this.executeNext();
         }
      }

   }

   static {
      Logger logger = LoggerFactory.getLogger(ScriptExecutionManager.class);
      Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
      LOG = logger;
      Companion = new ScriptExecutionManager.Companion((DefaultConstructorMarker)null);
   }

   /**
    * Filter for enqueuePreInstall: the app must be missing from installedApps, must be of Play app
    * type, and must pass shouldEnqueue.
    */
   private static final boolean needsPreInstall(Set installedApps, ScriptExecutionManager manager, AppCatalogEntry entry) {
      Intrinsics.checkNotNullParameter(entry, "entry");
      return !installedApps.contains(entry.getAppTitle()) && entry.getType().isPlayApp() && manager.shouldEnqueue(entry, ScriptType.PRE_INSTALL);
   }

   /**
    * Called from the script result handler. finishJob runs under the manager lock, and
    * executeNext takes it again.
    */
   private static final void onScriptFinished(ScriptExecutionManager.ScriptJobItem job, ScriptExecutionManager manager, ScriptResult scriptResult) {
      LOG.debug("Finished {} script for app {}, result {}", new Object[]{job.getScriptTypeValue(), job.getAppIdentifier(), scriptResult});
      // Fails if the handler receives a null result, before anything is recorded.
      Intrinsics.checkNotNull(scriptResult);
      synchronized (manager) {
         manager.finishJob(job, scriptResult);
      }
      // Called after the lock block ends; executeNext is synchronized and takes the lock itself.
      manager.executeNext();
   }

   /**
    * One queued script run. Priority and timestamp drive the queue order, while equals and
    * hashCode cover all six fields and are not used by the queue.
    */
   public static final class ScriptJobItem {
      private final String appId;
      private final String name;
      private final int priority;
      private final long timestamp;
      private final ScriptType scriptType;
      private final ApplicationScript script;

      public ScriptJobItem(String appId, String name, int priority, long timestamp, ScriptType scriptType, ApplicationScript script) {
         Intrinsics.checkNotNullParameter(appId, "appId");
         Intrinsics.checkNotNullParameter(name, "name");
         Intrinsics.checkNotNullParameter(scriptType, "scriptType");
         Intrinsics.checkNotNullParameter(script, "script");
         this.appId = appId;
         this.name = name;
         this.priority = priority;
         this.timestamp = timestamp;
         this.scriptType = scriptType;
         this.script = script;
      }

      public ScriptJobItem(AppCatalogEntry entry, ScriptType scriptType) {
         // appId takes the entry's app title and name takes its bundle id. get() fails when the
         // entry has no script of this type, so callers check that it is present first.
         this(entry.getAppTitle(), entry.getBundleId(), entry.getPriority(), entry.getTimestamp(), scriptType, entry.getScript(scriptType).get());
      }

      public final String getAppIdentifier() {
         return this.appId;
      }

      public final String getDisplayName() {
         return this.name;
      }

      public final int getPriorityValue() {
         return this.priority;
      }

      public final long getTimestampValue() {
         return this.timestamp;
      }

      public final ScriptType getScriptTypeValue() {
         return this.scriptType;
      }

      public final ApplicationScript getScriptContent() {
         return this.script;
      }

      public final String component1() {
         return this.appId;
      }

      public final String component2() {
         return this.name;
      }

      public final int component3() {
         return this.priority;
      }

      public final long component4() {
         return this.timestamp;
      }

      public final ScriptType component5() {
         return this.scriptType;
      }

      public final ApplicationScript component6() {
         return this.script;
      }

      public final ScriptExecutionManager.ScriptJobItem copy(String appId, String name, int priority, long timestamp, ScriptType scriptType, ApplicationScript script) {
         Intrinsics.checkNotNullParameter(appId, "appId");
         Intrinsics.checkNotNullParameter(name, "name");
         Intrinsics.checkNotNullParameter(scriptType, "scriptType");
         Intrinsics.checkNotNullParameter(script, "script");
         return new ScriptExecutionManager.ScriptJobItem(appId, name, priority, timestamp, scriptType, script);
      }

      // Each set bit of mask keeps the current value of the matching field instead of the argument.
      public static ScriptExecutionManager.ScriptJobItem copy$default(ScriptExecutionManager.ScriptJobItem item, String appId, String name, int priority, long timestamp, ScriptType scriptType, ApplicationScript script, int mask, Object marker) {
         // Example: mask 12 sets bits 4 and 8, keeping priority and timestamp from item while the
         // other four values come from the arguments.
         if ((mask & 1) != 0) {
            appId = item.appId;
         }

         if ((mask & 2) != 0) {
            name = item.name;
         }

         if ((mask & 4) != 0) {
            priority = item.priority;
         }

         if ((mask & 8) != 0) {
            timestamp = item.timestamp;
         }

         if ((mask & 16) != 0) {
            scriptType = item.scriptType;
         }

         if ((mask & 32) != 0) {
            script = item.script;
         }

         return item.copy(appId, name, priority, timestamp, scriptType, script);
      }

      public String toString() {
         return "ScriptJobItem(appId=" + this.appId + ", name=" + this.name + ", priority=" + this.priority + ", timestamp=" + this.timestamp + ", scriptType=" + this.scriptType + ", script=" + this.script + ")";
      }

      public int hashCode() {
         // Folds the fields in declaration order with multiplier 31, matching the fields that
         // equals compares.
         int result = this.appId.hashCode();
         result = result * 31 + this.name.hashCode();
         result = result * 31 + Integer.hashCode(this.priority);
         result = result * 31 + Long.hashCode(this.timestamp);
         result = result * 31 + this.scriptType.hashCode();
         result = result * 31 + this.script.hashCode();
         return result;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof ScriptExecutionManager.ScriptJobItem)) {
            return false;
         } else {
            ScriptExecutionManager.ScriptJobItem that = (ScriptExecutionManager.ScriptJobItem)other;
            if (!Intrinsics.areEqual(this.appId, that.appId)) {
               return false;
            } else if (!Intrinsics.areEqual(this.name, that.name)) {
               return false;
            } else if (this.priority != that.priority) {
               return false;
            } else if (this.timestamp != that.timestamp) {
               return false;
            } else if (this.scriptType != that.scriptType) {
               return false;
            } else if (!Intrinsics.areEqual(this.script, that.script)) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Empty holder with no members, reached only through the static Companion field.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
