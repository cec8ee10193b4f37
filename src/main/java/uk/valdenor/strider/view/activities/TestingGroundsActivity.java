/*
 * Shows the testing grounds layout on creation and holds no state or input handling of its own.
 */
package uk.valdenor.strider.view.activities;

import android.app.Activity;
import android.os.Bundle;

import uk.valdenor.strider.R;

public class TestingGroundsActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.testing_grounds_layout);

    }

}
