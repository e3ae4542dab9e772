/*
 * Adapts an Android SQLiteStatement to WritableStatement by forwarding the two write calls to it.
 * executeInsert returns the new row id, or -1 on failure, and executeUpdateDelete returns the
 * number of rows changed.
 */
package app.sqlite2;

import android.database.sqlite.SQLiteStatement;

import app.sqlitedb.WritableStatement;

import org.jetbrains.annotations.NotNull;

public final class SqliteStatementWrapper extends AndroidSqlStatement implements WritableStatement {
    private final SQLiteStatement statement;

    public SqliteStatementWrapper(@NotNull SQLiteStatement delegate) {
        super(delegate);
        this.statement = delegate;
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
