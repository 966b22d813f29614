package unnamed;

import android.database.sqlite.SQLiteStatement;

/**
 * Each SqlStatement call goes straight to the wrapped SQLiteStatement, which is also handed to the
 * superclass.
 */
class SQLiteStatementWrapper extends SQLiteProgramWrapper implements SqlStatement {
    private final SQLiteStatement statement;

    SQLiteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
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
