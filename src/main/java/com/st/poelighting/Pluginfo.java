/*
 * Lets the user save named plugs, each with a category chosen from a spinner, into the plugs4
 * table of the PlugsDB database, and step through the saved rows one at a time. onCreate creates
 * the table if needed and opens cursor c over all rows. Next shows c's current row and advances
 * it, and each successful insert replaces c with a fresh query positioned at the first row. A name
 * must be non-empty and not already stored, and the cursor is closed in onDestroy.
 */
package com.st.poelighting;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class Pluginfo extends Activity{

	Button submit,OK;
	Button view_btn;
	protected String categ;
	EditText t1;
	EditText t2;
	EditText t3;
Spinner s;
Cursor c;
String n;
EditText editTextName;
Bundle extras;

private static final String SELECT_SQL = "SELECT * FROM plugs4";
@Override
protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.pluginfo_list);
	 editTextName = findViewById(R.id.EditTextName);
	 s=findViewById(R.id.SpinnerFeedbackType);
	 extras = getIntent().getExtras();
	 
	 submit = findViewById(R.id.Submit);
	 VIEW_NEXT=findViewById(R.id.Nextbtn);
	createDatabase();
	// The cursor is a snapshot: rows added later become browsable only because insertIntoDB runs
	// this query again.
	c=db.rawQuery(SELECT_SQL, null);
	c.moveToFirst();
	t1=findViewById(R.id.name);
	t2=findViewById(R.id.cati);
	t3=findViewById(R.id.num);
	submit.setOnClickListener(new View.OnClickListener()
	{

		public void onClick(View v) {
			insertIntoDB();
		}
	});
	 // Next shows the current row and then advances, wrapping to the first row after the last.
	 // With no rows it shows nothing.
	 VIEW_NEXT.setOnClickListener(new View.OnClickListener()
	    {
	    	
	    	
			public void onClick(View v)
			{
				if (c.getCount() == 0) {
					return;
				}
				showRecords();
				 if(!c.isLast())
				 {
					 c.moveToNext();
				 }
				 else
				 {
					 c.moveToFirst();
				 }
				 
				
			}
	    });
	}

protected void openDatabase() {
	db=openOrCreateDatabase("PersonDB", MODE_PRIVATE, null);
}
protected void showRecords() {
	// Columns by position: 0 is the integer id, 1 the name, 2 the category, 3 the address.
	String name1=c.getString(1);
	String cat1=c.getString(2);
	String address=c.getString(3);
	t1.setText(name1);
	t2.setText(cat1);
	t3.setText(address);
	
	}
private SQLiteDatabase db;
Button VIEW_NEXT;

/**
 * Called from onCreate before the first query, so plugs4 exists when c is opened; IF NOT EXISTS
 * keeps any rows already stored.
 */
protected void createDatabase() {
	db=openOrCreateDatabase("PlugsDB", MODE_PRIVATE, null);
	
	db.execSQL("CREATE TABLE IF NOT EXISTS plugs4"
	                  + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR,"
	                  + " category VARCHAR, address VARCHAR);");
}

protected void insertIntoDB()
{
	// The name is trimmed, so an all-blank entry counts as empty and " Lamp " is checked and
	// stored as Lamp.
	String name=editTextName.getText().toString().trim();
	String category =s.getSelectedItem().toString();
	
	if (!name.equals("") && !category.equals("")) {
			if(!CheckIsDataAlreadyInDBorNot(name))
			{
				
				// The address column receives the four-letter text null rather than SQL NULL, so
				// showRecords displays that word.
				final String SQL_INSERT = "INSERT INTO " + "plugs4" +
				"(name,category,address) VALUES(?, ?,'null');";
	db.execSQL(SQL_INSERT, new Object[] { name, category });
     Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
     // Closing and requerying makes the new row browsable and restarts Next from the first row.
     c.close();
     c=db.rawQuery(SELECT_SQL,null);
		c.moveToFirst();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "NAME ALREADY EXISTS . ENTER AGAIN" ,  Toast.LENGTH_LONG).show();
			}	
     }
	else {
		Toast.makeText(getApplicationContext(), "Please fill all fields" ,  Toast.LENGTH_LONG).show();
	}
}

/**
 * Returns true when at least one row has exactly this name. The name is bound as a query
 * parameter, and the default comparison is case-sensitive, so Lamp and lamp count as different
 * names.
 */
protected  boolean CheckIsDataAlreadyInDBorNot(String namevalue)  
{  
    String Query = "SELECT * FROM plugs4 where plugs4.name = ?";  
    Cursor cursor = db.rawQuery(Query, new String[] { namevalue });
    if(cursor.getCount() <= 0){  
        cursor.close();  
        return false;  
    }   
    cursor.close();  
    return true;  
}  

@Override
protected void onDestroy() {
	super.onDestroy();
	c.close();
}

}
