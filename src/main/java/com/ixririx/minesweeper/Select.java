/*
 * Shows the title passed in and, when a difficulty button is tapped, starts Frame with that
 * difficulty and the title.
 */
package com.ixririx.minesweeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Select extends AppCompatActivity {
    private TextView tv_GName;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        tv_GName = findViewById(R.id.tv_GName);
        tv_GName.setText(getIntent().getStringExtra("GName"));
        // One intent is built here and reused; each tap overwrites its diff and GName extras.
        intent = new Intent(this, com.ixririx.minesweeper.Frame.class);
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_GN_easy:
                intent.putExtra("diff","easy");
                // The title is read back from the label and trimmed, so Frame gets the text shown
                // here.
                intent.putExtra("GName", tv_GName.getText().toString().trim());
                break;
            case R.id.btn_GN_inter:
                intent.putExtra("diff","intermediate");
                intent.putExtra("GName", tv_GName.getText().toString().trim());
                break;
            case R.id.btn_GN_diff:
                intent.putExtra("diff","difficult");
                intent.putExtra("GName", tv_GName.getText().toString().trim());
                break;
            // Any other view starts Frame with whatever extras the shared intent already holds.
            default:
        }

        startActivity(intent);
    }
}
