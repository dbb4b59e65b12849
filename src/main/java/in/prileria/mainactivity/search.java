/*
 * Shows a search box and, when the button is clicked, saves the typed text as last_search in the
 * private userdetails preferences, then opens the search_result screen.
 */
package in.prileria.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class search extends Activity {

	EditText searchText;
	Button searchButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		searchText = findViewById(R.id.search_text);
		searchButton = findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences userDetails = getSharedPreferences("userdetails",MODE_PRIVATE);
				SharedPreferences.Editor editor = userDetails.edit();
				editor.putString("last_search", searchText.getText().toString());
				// commit writes synchronously, so the new last_search value is already stored when
				// the next screen starts and reads it.
				editor.commit();
				Intent myIntent = new Intent(search.this, search_result.class);
				startActivity(myIntent);
			}
		});
	}
}
