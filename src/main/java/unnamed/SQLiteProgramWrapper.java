/*
 * Adapts a framework SQLiteProgram to the androidx SupportSQLiteProgram interface, so code written
 * against the support API can bind arguments on a framework statement or query; each call hands
 * its index and value over unchanged, so indexes stay 1-based.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * SupportSQLiteProgram over a framework SQLiteProgram: every binding goes straight to it.
 */
class SQLiteProgramWrapper implements SupportSQLiteProgram {
    private final SQLiteProgram program;

    SQLiteProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void clearBindings() {
        program.clearBindings();
    }

    /**
     * Closes the wrapped program itself, so whoever closes the wrapper also ends the program's
     * life.
     */
    @Override
    public void close() {
        program.close();
    }
}
