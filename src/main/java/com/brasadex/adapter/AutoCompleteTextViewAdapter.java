/*
 * Feeds an auto-complete field from the database. Each time the filter runs, the typed text goes
 * to DBManager.selectAutoValues. When a suggestion is picked, its text is read back from the
 * column named by from. That one column name both maps to the view id in the item layout and picks
 * the string put into the field.
 */
package com.brasadex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.brasadex.datebase.DBManager;

public class AutoCompleteTextViewAdapter extends SimpleCursorAdapter{
	private DBManager dbManager = null;
	private Context context;
	private String value;
	public AutoCompleteTextViewAdapter(Context context, int layout,
			Cursor c, String from, int to) {
		super(context, layout, c, new String [] {from}, new int [] {to});
		this.context = context;
		this.value = from;
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {   
        if (constraint != null)   
        {          
            // Runs on the filter's background thread. A null constraint returns a null cursor,
            // which leaves the adapter with no rows.
            Cursor cursor = getDbManager().selectAutoValues(constraint.toString());
            return cursor;   
        }   
        return null;   
    }   
	
	@Override  
    public CharSequence convertToString(Cursor cursor)   
    {   
        // getColumnIndex returns -1 when the cursor lacks the column named by value, and getString
        // then fails.
        final int columnIndex = cursor.getColumnIndex(value);   
        //如果希望通过点击自动完成条目获取另一列的内容，可以修改columnIndex的值。   
        final String str = cursor.getString(columnIndex);   
        return str;   
    }   
	/**
	 * @return dbManager
	 */
	public DBManager getDbManager() {
		// Returns the field when it is set; otherwise each call builds a new DBManager from the
		// stored context.
		if (dbManager != null) {
			return dbManager;
		}else {
			return new DBManager(context);
		}
		
	}
}
