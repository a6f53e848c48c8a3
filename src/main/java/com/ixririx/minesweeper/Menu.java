/*
 * Shows the start menu and, when play is tapped, opens the difficulty screen with the game title.
 */
package com.ixririx.minesweeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class Menu extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }

    public void btn_play_onclick(View view) {
        Intent intent = new Intent(this, com.ixririx.minesweeper.Select.class);
        // The title passes through Select into Frame, which displays it.
        intent.putExtra("GName", "Main Sweeper");
        startActivity(intent);
    }
}
