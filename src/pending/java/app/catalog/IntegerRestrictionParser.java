package app.catalog;

import ub.j_2;
import ub.m_2;

public class IntegerRestrictionParser extends RestrictionParser {
    @Override
    public BaseRestriction parse(m_2 snapshot) {
        // A missing Value entry, or one for which x() is true, yields 0.
        int firstValue = 0;
        j_2 info = snapshot.H("Value");
        if (info != null && info.x() != true) {
            firstValue = info.n();
        }

        return new IntegerRestriction(readKey(snapshot),firstValue);
    }
}
