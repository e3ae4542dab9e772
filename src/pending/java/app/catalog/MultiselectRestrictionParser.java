package app.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import ub.g_2;
import ub.j_2;
import ub.m_2;

public class MultiselectRestrictionParser extends RestrictionParser {
    @Override
    public BaseRestriction parseRestriction(final m_2 restriction) {
        final j_2 valueInfo = restriction.H("Value");

        // A missing value entry, or one that fails either check, gives an empty selection rather
        // than null.
        if (valueInfo == null || valueInfo.x() || !valueInfo.w()) {
            return new MultiselectRestriction(readName(restriction), Collections.<String>emptyList());
        }

        final g_2 values = valueInfo.o();
        final int valuesSize = values.size();

        final List<String> selectedValues = new ArrayList<>(valuesSize);
        for (int valueIndex = 0; valueIndex < valuesSize; valueIndex++) {
            // An element for which x() holds becomes an empty string, so the list keeps one entry
            // per index.
            selectedValues.add(values.J(valueIndex).x() ? "" : values.J(valueIndex).v());
        }

        return new MultiselectRestriction(readName(restriction), selectedValues);
    }
}
