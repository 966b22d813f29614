/*
 * Adapts a platform SQLiteStatement to SupportSQLiteStatement, passing the same statement to the
 * superclass. Each execute and simple-query method forwards directly to the wrapped statement and
 * returns its result unchanged.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

class SQLiteStatementWrapper extends SQLiteProgramWrapper implements SupportSQLiteStatement {
    /**
     * Kept as its own typed reference so the execute and query calls can reach SQLiteStatement
     * methods directly.
     */
    private final SQLiteStatement statement;

    SQLiteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public void execute() {
        statement.execute();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement.simpleQueryForString();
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
