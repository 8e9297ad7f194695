/*
 * Abstract mapper that converts the cursor's current row into one E.
 */
package p.haeg.ad;

import android.database.Cursor;

public abstract class CursorMapper<E> {

    public abstract E readRow(Cursor cursor);
}
