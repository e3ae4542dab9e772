/*
 * Evaluates one alert rule each time onTriggered is called. Each condition's current value is read
 * and matched: a match becomes a message field and a true operand, and a miss becomes a false
 * operand. The rule's boolean expression over those operands decides whether to act. When it does,
 * the rule's action script is deleted through the script storage, and then the alert goes out on
 * the message bus. A failed value read is logged and treated as an empty value.
 */
package app.alerts;

import app.messagebus.MessageBus;
import app.schedule.Installable;
import app.script.ScriptStorage;
import app.util2.BooleanExpressionEvaluator;
import app.util2.DateUtils2;
import app.util2.Preconditions2;

import ds.message.MessageField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.ds.message.DsAlertMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertRuleEvaluator implements Installable
{
    private static final Logger LOG = LoggerFactory.getLogger(AlertRuleEvaluator.class);
    private final AlertRule alertRule;
    private final MessageBus messageBus;
    private final ScriptStorage reporter;

    public AlertRuleEvaluator(AlertRule alertRule, MessageBus messageBus, ScriptStorage reporter)
    {
        Preconditions2.checkNotNullWithMessage(alertRule, "alertRule should not be null");
        Preconditions2.checkNotNullWithMessage(messageBus, "messageBus should not be null");
        this.alertRule = alertRule;
        this.messageBus = messageBus;
        this.reporter = reporter;
    }

    @Override
    public void onRemoved()
    {
    }

    /**
     * An empty action means there is nothing to delete. A non-empty action is passed to the script
     * storage as the name of the script to delete.
     */
    private void reportStatus()
    {
        String action = alertRule.getAction();

        if (!action.isEmpty())
        {
            reporter.deleteScript(action);
        }
    }

    @Override
    public void onTriggered()
    {
        // Only matching conditions add fields, so the alert carries just the values that met their
        // condition.
        List<MessageField> alertEntries = new ArrayList<>();
        // Every condition gets an operand keyed by its id, true or false, so the expression can
        // refer to any of them. If two conditions share an id, the later result overwrites the
        // earlier one.
        Map<String, Boolean> operands = new HashMap<>();
        for (AlertCondition condition : alertRule.getConditions())
        {
            String value = readValue(condition);
            if (condition.matches(value))
            {
                alertEntries.add(new MessageField(condition.getEventId(), value));
                operands.put(condition.getId(), Boolean.TRUE);
            }
            else
            {
                operands.put(condition.getId(), Boolean.FALSE);
            }
        }
        // The whole rule is judged only after all conditions have been read, so the expression can
        // combine results from every condition.
        boolean alertTriggered = evaluate(alertRule.getExpression(), operands, alertEntries);
        if (alertTriggered)
        {
            LOG.debug("triggering alert due to condition being true");
            reportStatus();
            sendAlert(alertEntries);
        }
        else
        {
            LOG.debug("alert was not triggered due to condition being false");
        }
    }

    /**
     * A MobiControlException while collecting is logged and gives an empty string. That empty
     * string is then matched like any other value.
     */
    private static String readValue(AlertCondition condition)
    {
        String res = "";

        try
        {
            res = condition.getAlertValue();
        }
        catch (MobiControlException e)
        {
            LOG.error("Couldn't collect alert value.", e);
        }

        return res;
    }

    private void sendAlert(List<MessageField> alertEntries)
    {
        // The message carries the rule's numeric and sequence ids and the current time as
        // converted by DateUtils2.toFileTime, written as a decimal string.
        messageBus.sendMessage(DsAlertMessage.createBusMessage(
                alertRule.getNumericId(),
                alertRule.getSequenceId(),
                String.valueOf(DateUtils2.toFileTime(System.currentTimeMillis())),
                alertEntries));
    }

    private static boolean evaluate(String expression, Map<String, Boolean> operands, List<MessageField> alertEntries)
    {
        // With no expression, the rule triggers when any condition matched. For example, if A is
        // false and B is true, alertEntries holds one field, so the result is true.
        if (expression == null)
        {
            LOG.debug("logical expression is missing, falling back to OR behaviour with operands '{}'", operands);
            return !alertEntries.isEmpty();
        }
        try
        {
            LOG.debug("evaluating logical expression '{}' with operands '{}'", expression, operands);
            return BooleanExpressionEvaluator.evaluate(expression, operands);
        }
        catch (IllegalArgumentException | IllegalStateException e)
        {
            LOG.error("failed to parse logical expression '{}' with operands '{}'", expression, operands, e);
            return false;
        }
    }
}
