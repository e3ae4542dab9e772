/*
 * A UsageTable with no added behaviour, built with the given initial map capacity.
 */
package net.elrora;

public class SimpleUsageTable extends UsageTable
{
    public SimpleUsageTable(final int n) {
        super(n);
    }
}
