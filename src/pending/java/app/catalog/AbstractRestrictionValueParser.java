package app.catalog;

import ub.j_2;
import ub.m_2;

abstract class AbstractRestrictionValueParser extends RestrictionParser {
    protected abstract String transformValue(String s);

    @Override
    public BaseRestriction parseRestriction(m_2 jsonObject) {
        j_2 element = jsonObject.H("Value");
        // x(): is JSON null, v(): the value as a string
        String value = (element == null || element.x()) ? "" : element.v();
        // A missing or JSON null Value still goes through transformValue, as an empty string.
        return new ValueRestriction(restrictionName(jsonObject), value != null ? transformValue(value) : "");
    }
}
