/*
 * Runs one Minesweeper game on an Android screen. onCreate reads the title and difficulty from the
 * launching intent, sizes map, and builds one row of buttons per map row, with each button's id
 * encoding its cell. Every cell tap goes to onDig, which acts by the tool chosen in onClick: 0
 * digs, 1 toggles a flag, 2 toggles a question mark. Mines are laid on the first dig, never on the
 * dug cell. Opening a zero cell hides it and re-taps its neighbours, which spreads the opening,
 * and a win or loss turns the counter text into a way to close the screen.
 */
package com.ixririx.minesweeper;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Game screen: builds a width x height grid of buttons and handles digging, flagging and marking.
 * map holds -1 for a mine, otherwise the number of adjacent mines (0..8).
 */
public class Frame extends AppCompatActivity{
    private LinearLayout tb_Layout;
    private LinearLayout ln_Layout0;
    private Button btn_dig;
    private Button btn_flag;
    private Button btn_mark;
    private TextView tv_ms_GName;
    private TextView tv_ms_diff;
    /**
     * Shows flags placed over total mines, and at the end the win or loss message.
     */
    private TextView tv_ms_num;

    private String GName;
    private String diff;
    private int width;  // 宽度
    private int height;
    private int[][] map;       //地图
    private int num_mine;       //总雷数
    /**
     * Flags placed: goes up by one per flag and down by one per unflag.
     */
    private int num_flag;
    private int select = 0;     //0-挖开，1-标雷，2-标记
    /**
     * Stays false until the first dig, which lays the mines and fills map before any cell is
     * opened.
     */
    private boolean begin = false;
    /**
     * Cells not yet dug open; it starts at width*height and the game is won once it falls to
     * num_mine.
     */
    private int left_cell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        tv_ms_GName = findViewById(R.id.tv_Fra_GName);
        tv_ms_diff = findViewById(R.id.tv_Fra_diff);
        tv_ms_num = findViewById(R.id.tv_Fra_num);

        GName = getIntent().getStringExtra("GName");
        diff = getIntent().getStringExtra("diff");
        tv_ms_GName.setText(GName);
        tv_ms_diff.setText(diff);

        tb_Layout = findViewById(R.id.tb_Layout);
        LinearLayout.LayoutParams params,line_params,cell_params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                ,LinearLayout.LayoutParams.MATCH_PARENT);
        line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                ,LinearLayout.LayoutParams.MATCH_PARENT);
        cell_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                ,LinearLayout.LayoutParams.MATCH_PARENT);

        // An unknown difficulty leaves width and height at 0, so no cells are built and map stays
        // null.
        switch (diff){//map & num_mine & params's init
            case "easy":
                width = 9;
                height = 9;
                map = new int[height][width];
                num_mine = 10;
                // The counter starts as mines/mines; the first flag or dig replaces it with
                // num_flag/num_mine.
                tv_ms_num.setText(num_mine+"/"+num_mine);
                left_cell = width*height;
                break;
            case "intermediate":
                width = 16;
                height = 16;
                map = new int[height][width];
                num_mine = 40;
                tv_ms_num.setText(num_mine+"/"+num_mine);
                left_cell = width*height;
                break;
            case "difficult":
                width = 30;
                height = 16;
                map = new int[height][width];
                num_mine = 99;
                tv_ms_num.setText(num_mine+"/"+num_mine);
                left_cell = width*height;
                params.weight = 10;
                // Only the 30-wide board removes ln_Layout0 from the layout.
                ln_Layout0 = findViewById(R.id.ln_Layout0);
                ln_Layout0.setVisibility(View.GONE);
                break;
            default:
                Toast.makeText(this, "Error:Can't find difficulty of '"+diff+"'.", Toast.LENGTH_LONG).show();
                width = 0;
                height = 0;
        }

        // Equal weights and 1-pixel margins give every cell an equal share of its row's width,
        // with a small gap between cells.
        cell_params.setMargins(1,1,1,1);
        line_params.weight = 1;
        cell_params.weight = 1;

        for(int i = 0;i<height;i++){
            LinearLayout tb_Line = new LinearLayout(this);
            tb_Line.setLayoutParams(line_params);
            for (int j = 1;j<=width;j++) {//left-to-right,top-to-bottom //x->j y->i
                Button tb_cell = new Button(this);
                // j starts at 1, so the id is row*width plus a 0-based column; in a 16-wide grid,
                // row 2 with j=5 gives 36, which onDig turns back into x=4, y=2.
                tb_cell.setId(i * width + j - 1);
                tb_cell.setBackgroundColor(0xff009688);
                tb_cell.setLayoutParams(cell_params);
                tb_cell.setPadding(0, 0, 0, 0);
                tb_cell.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Every cell tap goes through onDig with this id, whatever tool is
                        // selected.
                        onDig(view.getId());
                    }
                });
                tb_Line.addView(tb_cell);
            }
            tb_Layout.addView(tb_Line);
        }

        btn_dig = findViewById(R.id.btn_dig);
        btn_flag = findViewById(R.id.btn_flag);
        btn_mark = findViewById(R.id.btn_mark);


    }

    /**
     * Selects the tool for later cell taps. All three tool buttons are reset to black and enabled,
     * then the chosen one turns red and is disabled while it is active. Any other view leaves
     * select unchanged.
     */
    public void onClick(View view){
        btn_dig.setTextColor(Color.BLACK);
        btn_flag.setTextColor(Color.BLACK);
        btn_mark.setTextColor(Color.BLACK);
        btn_dig.setEnabled(true);
        btn_flag.setEnabled(true);
        btn_mark.setEnabled(true);
        switch (view.getId()){
            case R.id.btn_dig:
                btn_dig.setTextColor(Color.RED);
                btn_dig.setEnabled(false);
                select = 0;
                break;
            case R.id.btn_flag:
                btn_flag.setTextColor(Color.RED);
                btn_flag.setEnabled(false);
                select = 1;
                break;
            case R.id.btn_mark:
                btn_mark.setTextColor(Color.RED);
                btn_mark.setEnabled(false);
                select = 2;
                break;
            default:
        }
    }
    /**
     * Handles one tap on cell Id. Taps come from the user and also from callOnClick in the chord
     * and flood steps, which re-enter this method for neighbour ids. After acting, it checks for a
     * win.
     */
    public void onDig(int Id){
        int x = Id%width,y=Id/width;
        Button btn = findViewById(Id);
        // A cell that already shows text other than the flag or the mark may be dug again to open
        // its neighbours at once.
        if(btn.getText()!=null&&btn.getText()!=""&&btn.getText()!="☢"&&btn.getText()!="?") {//check the status of button
            // select is forced to 0 so the neighbour taps below dig rather than flag or mark; it
            // is restored once they finish.
            int select_t = select;
            select = 0;
            if(map[y][x]>0) {//若非0，查看是否可以直接开之//second dig
                //九宫格，第一个指示去哪里，第二个指示是哪行
                int[][] arr = new int[][]{{x - 1, y - 1}, {x - 1, y}, {x - 1, y + 1},
                        {x, y - 1}, {x, y + 1},
                        {x + 1, y - 1}, {x + 1, y}, {x + 1, y + 1}};
                int now_mine = 0;
                for (int i = 0; i < 8; i++) {//if next to a button,the index-oriented bomb num++
                    // The neighbour id is column + row*width, matching the ids set in onCreate;
                    // the range checks come first so off-board entries are never looked up.
                    if (arr[i][0] >= 0 && arr[i][0] < width && arr[i][1] >= 0 && arr[i][1] < height && ((Button) findViewById(arr[i][0] + arr[i][1] * width)).getText() == "☢") {
                        now_mine++;
                    }
                }
                // Example: a 2 with two flagged neighbours opens its other blank neighbours, while
                // a 2 with one flag opens nothing.
                if (now_mine == map[y][x]) {
                    for (int i = 0; i < 8; i++) {
                        if (arr[i][0] >= 0 && arr[i][0] < width && arr[i][1] >= 0 && arr[i][1] < height) {
                            btn = findViewById(arr[i][0] + arr[i][1] * width);
                            // Hidden cells are already-opened zeros, so they are skipped.
                            if ((btn.getText() == null || btn.getText() == "") && btn.getVisibility() == View.VISIBLE) {
                                btn.callOnClick();
                            }
                        }
                    }
                }
            }
            select = select_t;
        }
        btn = findViewById(Id);//btn may point to a neighbour after the loop above
        switch (select){//do the action according to the setting
            case 1:
                // A flag toggles only between blank and flagged, and num_flag follows each change;
                // marked or opened cells are left alone.
                if(btn.getText()==null||btn.getText()==""){
                    btn.setText("☢");
                    btn.setBackgroundColor(0xffffAAAA);
                    num_flag ++;
                    tv_ms_num.setText(num_flag+"/"+num_mine);
                }else if (btn.getText()=="☢"){
                    btn.setText("");
                    btn.setBackgroundColor(0xff009688);
                    num_flag--;
                    tv_ms_num.setText(num_flag+"/"+num_mine);
                }
                break;
            case 2:
                // Marks don't change num_flag or the counter.
                if(btn.getText()==null||btn.getText()==""){
                    btn.setText("?");
                }else if (btn.getText()=="?"){
                    btn.setText("");
                }
                break;
            case 0://can open this green cell or not
                if(!begin){//put bomb
                    // Picks random cells until num_mine distinct mines are laid, skipping the dug
                    // cell and cells already mined; the loop can end only if the board has more
                    // than num_mine cells.
                    int lay = num_mine;
                    while(lay != 0){//bomb, never on the first dug cell
                        int j = (int)(Math.random()*width),i = (int)(Math.random()*height);
                        if(!(j==x&&i==y)&&map[i][j]!=-1){
                            map[i][j] = -1;
                            lay--;
                        }
                    }
                    // Each non-mine cell counts its in-range mined neighbours, starting from the
                    // array's initial 0; a corner cell has three neighbours, so a corner touching
                    // two mines ends at 2.
                    for(int j = 0;j<width;j++){
                        for(int i = 0;i<height;i++){//count and bomb
                            if(map[i][j]!=-1){//if is not bomb
                                int[][] arr = new int[][]{{j-1,i-1},{j-1,i},{j-1,i+1},
                                        {j,i-1},{j,i+1},
                                        {j+1,i-1},{j+1,i},{j+1,i+1}};
                                for(int _i = 0;_i<8;_i++){
                                    if(arr[_i][0]>=0&&arr[_i][0]<width&&arr[_i][1]>=0&&arr[_i][1]<height
                                            &&map[arr[_i][1]][arr[_i][0]]==-1){//check out of Boundary
                                        map[i][j]++;
                                    }
                                }
                            }
                        }
                    }
                    // Set only after map is complete, so later digs reuse the same layout.
                    begin = true;
                }
                // Only blank cells open, so a flagged or marked cell can't be dug, and left_cell
                // drops once per safe cell.
                if(btn.getText()==null||btn.getText()==""){
                    if(map[y][x]!=-1) left_cell--;
                    // Replaces the starting mines/mines text with the current flag count.
                    tv_ms_num.setText(num_flag+"/"+num_mine);
                    switch (map[y][x]){
                        case -1://bomb
                            // A loss reveals the whole board. Zeros are hidden, mines show the
                            // symbol on red unless already flagged, numbers show their value, and
                            // no cell takes clicks any more.
                            for(int i = 0;i<width*height;i++){
                                int ox=i%width,oy=i/width;
                                btn = findViewById(i);
                                if(map[oy][ox]==0||map[oy][ox]==-1) {
                                    if (map[oy][ox] == 0) {
                                        btn.setVisibility(View.INVISIBLE);
                                    }
                                    else if (btn.getText() != "☢") {
                                        btn.setText("☢");
                                        btn.setBackgroundColor(0xffff0000);
                                    }
                                    btn.setClickable(false);
                                }
                                else {
                                    btn.setText(""+map[oy][ox]);
                                    btn.setClickable(false);
                                }
                            }
                            tv_ms_num.setText("You lost.Click me come back and begin new games!");
                            tv_ms_num.setTextColor(0xffff0000);
                            // The status text becomes the way out: tapping it closes this screen.
                            tv_ms_num.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                            break;
                        case 1:
                            // Cases 1 to 8 each show the count on a light green background, in a
                            // text colour chosen for that number.
                            btn.setTextColor(0xff009688);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(1+"");
                            break;
                        case 2:
                            btn.setTextColor(0xff2196F3);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(2+"");
                            break;
                        case 3:
                            btn.setTextColor(0xffF44336);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(3+"");
                            break;
                        case 4:
                            btn.setTextColor(0xff9C27B0);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(4+"");
                            break;
                        case 5:
                            btn.setTextColor(0xffF44336);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(5+"");
                            break;
                        case 6:
                            btn.setTextColor(0xff9C27B0);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(6+"");
                            break;
                        case 7:
                            btn.setTextColor(0xffF44336);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(7+"");
                            break;
                        case 8:
                            btn.setTextColor(0xff9C27B0);
                            btn.setBackgroundColor(0xff8BC300);
                            btn.setText(8+"");
                            break;
                        case 0:
                            // The cell is hidden before its neighbours are re-tapped, and only
                            // visible neighbours are tapped, so the recursion never returns to
                            // this cell; the opening spreads until it reaches numbered cells.
                            btn.setVisibility(View.INVISIBLE);
                            int[][] arr = new int[][]{{x - 1, y - 1}, {x - 1, y}, {x - 1, y + 1},
                                    {x, y - 1},              {x, y + 1},
                                    {x + 1, y - 1}, {x + 1, y}, {x + 1, y + 1}};
                            for (int i = 0; i < 8; i++) {
                                if (arr[i][0] >= 0 && arr[i][0] < width && arr[i][1] >= 0 && arr[i][1] < height) {
                                    btn = findViewById(arr[i][0] + arr[i][1] * width);
                                    if (btn.getVisibility() == View.VISIBLE) {
                                        btn.callOnClick();
                                    }
                                }
                            }
                            break;
                        default:
                    }
                }
            default:
        }
        // Example: easy has 81 cells and 10 mines, so the win comes when the 71st safe cell is dug
        // and left_cell reaches 10; every mine is then shown flagged and locked.
        if(left_cell == num_mine){//win--segment
            for(int i = 0;i<width*height;i++){//show bombs
                int ox=i%width,oy=i/width;
                btn = findViewById(i);
                if(map[oy][ox]==-1){
                    btn.setText("☢");
                    btn.setBackgroundColor(0xffffAAAA);
                    btn.setClickable(false);
                }
            }
            tv_ms_num.setText("You win.Click me come back and begin new games!");
            tv_ms_num.setTextColor(0xffff0000);
            tv_ms_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
}
