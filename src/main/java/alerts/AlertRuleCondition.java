/*
 * Evaluates one alert rule each time its schedule fires. It reads the current value of every
 * condition, records per condition id whether it matches, then combines those booleans through the
 * rule's logical expression. The outcome is reported to StatesProcessor as ACTIVE, INACTIVE or
 * EVALUATION_FAILED for the rule id. If any value read fails, evaluation stops at once with
 * EVALUATION_FAILED and no partial result. When the rule has no expression, the result is the OR
 * of all conditions.
 */
package alerts;

import app.alerts.AlertCondition;
import app.alerts.AlertRule;

import app.schedule.Installable;

import app.util2.BooleanExpressionEvaluator;

import net.quaritor.mobicontrol.MobiControlException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlertRuleCondition implements Installable {
  public static final Companion Companion = new Companion();
  private final StatesProcessor statesProcessor;
  private final AlertRule alertRule;

  private static final Logger LOG = LoggerFactory.getLogger(AlertRuleCondition.class);

  public AlertRuleCondition(StatesProcessor statesProcessor, AlertRule alertRule) {
    this.statesProcessor = statesProcessor;
    this.alertRule = alertRule;
  }

  @Override
  public void onRemoved() {
    LOG.debug("removed {}", alertRule.getRuleId());
  }

  /**
   * The checked MobiControlException comes from getAlertValue, so onTriggered can turn a failed
   * read into EVALUATION_FAILED.
   */
  private String readActualValue(AlertCondition alertCondition) throws MobiControlException {
    return alertCondition.getAlertValue();
  }

  @Override
  public void onTriggered() {
    // Keeps insertion order, which shows in the logged operands. A repeated condition id
    // overwrites the earlier entry, so the last result for that id wins.
    Map<String, Boolean> expressionOperands = new LinkedHashMap<>();
    // Becomes true once any condition matches, so it equals the OR of all results; for example
    // false, true, false gives true. It stays false for a rule with no conditions.
    boolean fallbackResult = false;
    for (AlertCondition alertCondition : alertRule.getConditions()) {
      String alertValue = null;
      try {
        alertValue = readActualValue(alertCondition);
      } catch (MobiControlException e) {
        LOG.error("failed to evaluate condition {} ({})", alertCondition.getId(),
            alertCondition.getEventId(), e);
        statesProcessor.updateStatus(
            alertRule.getRuleId(), StateStatus.EVALUATION_FAILED);
        // Leaving here drops the operands gathered so far; the rule gets no ACTIVE or INACTIVE
        // update in this run.
        return;
      }

      LOG.debug("actual value of {} ({}) is '{}'", alertCondition.getId(),
          alertCondition.getEventId(), alertValue);

      if (alertCondition.matches(alertValue)) {
          expressionOperands.put(alertCondition.getId(), true);
          fallbackResult = true;
      } else {
        expressionOperands.put(alertCondition.getId(), false);
      }
    }

    // The result is null only when the expression evaluator threw.
    Boolean result = evaluateExpression(alertRule.getExpression(), expressionOperands, fallbackResult);

    // Comparing with Boolean.TRUE avoids unboxing a null result, which is handled by the final
    // else branch.
    if (Boolean.TRUE.equals(result)) {
      LOG.debug("custom expression condition evaluated as true");
      statesProcessor.updateStatus(alertRule.getRuleId(), StateStatus.ACTIVE);
    } else if (Boolean.FALSE.equals(result)) {
      LOG.debug("custom expression condition evaluated as false");
      statesProcessor.updateStatus(alertRule.getRuleId(), StateStatus.INACTIVE);
    } else {
      LOG.error("failed to evaluate overall custom expression state condition");
      statesProcessor.updateStatus(
          alertRule.getRuleId(), StateStatus.EVALUATION_FAILED);
    }
  }

  /**
   * Only a null expression takes the OR fallback; an empty string still goes to the evaluator. Any
   * RuntimeException from parsing or evaluation is logged and turned into null, which onTriggered
   * reports as EVALUATION_FAILED.
   */
  private Boolean evaluateExpression(String logicalExpression,
                                     Map<String, Boolean> expressionOperands, boolean fallbackResult) {
    // fallback: logical OR
    if (logicalExpression == null) {
      LOG.debug("logical expression is missing, falling back to OR behaviour with operands '{}'",
          expressionOperands);
      return fallbackResult;
    }

    try {
      LOG.debug("evaluating logical expression '{}' with operands '{}'",
          logicalExpression, expressionOperands);
      return BooleanExpressionEvaluator.evaluate(logicalExpression, expressionOperands);
    } catch (RuntimeException e) {
      LOG.error("failed to parse logical expression '{}' with operands '{}'",
          logicalExpression, expressionOperands, e);
      return null;
    }
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
