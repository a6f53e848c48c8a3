/*
 * Drives the minesweeper app end to end under Robolectric, starting from the package's launch
 * intent and following each intent a tap starts, so every screen is built the way Android would
 * build it. Helpers find buttons by their text, address board cells by view id, and read the
 * private mine grid of a running Frame through reflection, so tests can compare what is shown
 * against the true board. In the grid, -1 is a mine and a non-negative value is a neighbour count,
 * indexed map[y][x]. Most tests dig the centre cell (4, 4) of an easy game first and read the
 * board only after that dig.
 */
package com.ixririx.minesweeper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Plays the app as a user does: from the launcher, through the screens, by tapping buttons and cells. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Text the mine counter view shows when a game ends. Tapping that view then finishes the game
     * screen.
     */
    private static final String LOST = "You lost.Click me come back and begin new games!";
    private static final String WON = "You win.Click me come back and begin new games!";

    /**
     * With this on, starting an activity that is not declared in the manifest fails, so a wrong
     * intent target cannot pass unnoticed.
     */
    @Before
    public void onlyDeclaredActivities() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Builds the activity that an intent names, as Android does when it is started. */
    private static Activity start(Intent intent) throws Exception {
        // The intent must carry an explicit component, because the class to build is loaded by
        // that component's class name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity launcher() throws Exception {
        // This bare activity serves only as a context for reaching the package manager and package
        // name.
        Activity context = Robolectric.setupActivity(Activity.class);
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Taps the button that shows the word and follows the screen it starts, if any. */
    private static Activity tap(Activity screen, String word) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may match, so an ambiguous or missing word fails with that word as the
        // message.
        assertEquals(word, 1, found.size());
        found.get(0).performClick();
        // This pops the intent the click started. If it is null, the tap stayed on the same
        // screen, as mode buttons do.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? screen : start(next);
    }

    private static Frame play(String level) throws Exception {
        return (Frame) tap(tap(launcher(), "Play"), level);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int[][] board(Frame game) throws Exception {
        // The grid has one row per board row, so a difficult game is 16 rows of 30, and width is
        // map[0].length.
        Field map = Frame.class.getDeclaredField("map");
        map.setAccessible(true);
        return (int[][]) map.get(game);
    }

    /** Cells are numbered row by row: id = y * width + x. */
    private static Button cell(Frame game, int x, int y) throws Exception {
        // On an easy board of width 9, the cell (4, 4) has id 40. On the difficult board of width
        // 30, (29, 0) has id 29.
        return game.findViewById(y * board(game)[0].length + x);
    }

    private static boolean opened(Button cell) {
        // Flags and marks also put text on a cell, so this holds only while the board has neither.
        return cell.getVisibility() != View.VISIBLE || cell.getText().length() > 0;
    }

    /** The in-grid cells of the 3x3 block around x, y, itself included, as {x, y}. */
    private static ArrayList<int[]> block(int[][] map, int x, int y) {
        ArrayList<int[]> cells = new ArrayList<>();
        // Bounds are clamped to the grid. The corner (0, 0) gives 4 cells, an edge cell gives 6,
        // and an inner cell gives 9.
        for (int ny = Math.max(0, y - 1); ny <= Math.min(map.length - 1, y + 1); ny++)
            for (int nx = Math.max(0, x - 1); nx <= Math.min(map[0].length - 1, x + 1); nx++)
                cells.add(new int[]{nx, ny});
        return cells;
    }

    /** With no flag or mark on the board: a hidden cell is a 0 whose neighbours are all open, a shown number is its count. */
    private static void assertOpenedByTheBoard(Frame game) throws Exception {
        int[][] map = board(game);
        for (int y = 0; y < map.length; y++)
            for (int x = 0; x < map[0].length; x++) {
                Button cell = cell(game, x, y);
                // A hidden cell must have come from an empty-region open. It must be a 0, and
                // every cell of its block must be open.
                if (cell.getVisibility() != View.VISIBLE) {
                    assertEquals(0, map[y][x]);
                    for (int[] near : block(map, x, y)) assertTrue(opened(cell(game, near[0], near[1])));
                } else if (cell.getText().length() > 0) {
                    // A number shown on a cell must be exactly that cell's count on the board.
                    assertEquals("" + map[y][x], cell.getText().toString());
                }
            }
    }

    /** In the mode, a blank cell gets the sign and a second tap takes it off; a dig leaves it shut. */
    private static void assertToggledAndKeptFromDigs(Frame game, String mode, String sign, Button cell) throws Exception {
        tap(game, mode);
        cell.performClick();
        assertEquals(sign, cell.getText().toString());
        cell.performClick();
        assertEquals("", cell.getText().toString());
        // A third tap puts the sign back, so the following dig is tried against a signed cell.
        cell.performClick();
        tap(game, "Dig");
        cell.performClick();
        assertEquals(sign, cell.getText().toString());
        assertEquals(View.VISIBLE, cell.getVisibility());
    }

    @Test
    public void launcherPlayOpensThePicker() throws Exception {
        Activity picker = tap(launcher(), "Play");
        assertTrue(picker instanceof Select);
        assertEquals("Main Sweeper", text(picker, R.id.tv_GName));
    }

    @Test
    public void eachLevelOpensItsGame() throws Exception {
        // Each level has its button word, the level name the game screen shows, the full mine
        // counter, and its width and height.
        String[] words = {"Easy", "Intermediate", "Difficult"}, levels = {"easy", "intermediate", "difficult"};
        String[] counters = {"10/10", "40/40", "99/99"};
        int[][] sizes = {{9, 9}, {16, 16}, {30, 16}};
        for (int i = 0; i < 3; i++) {
            Frame game = play(words[i]);
            assertEquals("Main Sweeper", text(game, R.id.tv_Fra_GName));
            assertEquals(levels[i], text(game, R.id.tv_Fra_diff));
            assertEquals(counters[i], text(game, R.id.tv_Fra_num));
            LinearLayout grid = game.findViewById(R.id.tb_Layout);
            // The grid holds one child layout per row, so its child count is the board height and
            // each row's child count is the width.
            assertEquals(sizes[i][1], grid.getChildCount());
            for (int row = 0; row < grid.getChildCount(); row++)
                assertEquals(sizes[i][0], ((LinearLayout) grid.getChildAt(row)).getChildCount());
            // Only the difficult level hides the spacer, to give its grid room.
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, game.findViewById(R.id.ln_Layout0).getVisibility());
        }
    }

    @Test
    public void modeButtonsTurnRedAndLockUntilAnotherIsChosen() throws Exception {
        Frame game = play("Easy");
        String[] words = {"Dig", "Flag", "Mark"};
        int[] ids = {R.id.btn_dig, R.id.btn_flag, R.id.btn_mark};
        for (String chosen : words) {
            tap(game, chosen);
            for (int i = 0; i < 3; i++) {
                Button mode = game.findViewById(ids[i]);
                // The chosen word is the failure message. Only the chosen button is red and
                // disabled, and the other two are black and enabled.
                assertEquals(chosen, words[i].equals(chosen) ? Color.RED : Color.BLACK, mode.getCurrentTextColor());
                assertEquals(chosen, !words[i].equals(chosen), mode.isEnabled());
            }
        }
    }

    @Test
    public void digOpensNumbersAndEmptyRegionsButNeverAMineFirst() throws Exception {
        Frame game = play("Easy");
        cell(game, 4, 4).performClick();
        int[][] map = board(game);
        // The first dig is never a mine.
        assertNotEquals(-1, map[4][4]);
        assertTrue(opened(cell(game, 4, 4)));
        assertEquals("0/10", text(game, R.id.tv_Fra_num));
        // Then one still closed number and one still closed empty cell, where the board has them.
        for (boolean empty : new boolean[]{false, true})
            search:
            for (int y = 0; y < 9; y++)
                for (int x = 0; x < 9; x++)
                    if (!opened(cell(game, x, y)) && (empty ? map[y][x] == 0 : map[y][x] > 0)) {
                        cell(game, x, y).performClick();
                        assertTrue(opened(cell(game, x, y)));
                        break search;
                    }
        assertOpenedByTheBoard(game);
    }

    @Test
    public void flagTogglesAndCantBeDug() throws Exception {
        Frame game = play("Easy");
        assertToggledAndKeptFromDigs(game, "Flag", "\u2622", cell(game, 0, 0));
    }

    @Test
    public void markTogglesAndIsntOpenedByADig() throws Exception {
        Frame game = play("Easy");
        assertToggledAndKeptFromDigs(game, "Mark", "?", cell(game, 8, 8));
    }

    @Test
    public void diggingANumberWithItsFlagsOpensItsNeighbours() throws Exception {
        Frame game = play("Easy");
        cell(game, 4, 4).performClick();
        int[][] map = board(game);
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++) {
                // Only positive cells whose number is already shown can be tried.
                if (map[y][x] <= 0 || cell(game, x, y).getText().length() == 0) continue;
                ArrayList<Button> mines = new ArrayList<>(), safe = new ArrayList<>();
                for (int[] near : block(map, x, y))
                    if (map[near[1]][near[0]] == -1) mines.add(cell(game, near[0], near[1]));
                    else if (!opened(cell(game, near[0], near[1]))) safe.add(cell(game, near[0], near[1]));
                // A number with no closed safe neighbour would prove nothing, so the search moves
                // on.
                if (safe.isEmpty()) continue;
                // Too few flags: the number opens nothing.
                cell(game, x, y).performClick();
                for (Button closed : safe) assertFalse(opened(closed));
                tap(game, "Flag");
                // This flags exactly the mines in the number's block, so the flag count matches
                // the number.
                for (Button mine : mines) mine.performClick();
                tap(game, "Dig");
                cell(game, x, y).performClick();
                for (Button opened : safe) assertTrue(opened(opened));
                return;
            }
        // Reached only if no shown number on this board has a closed safe neighbour.
        fail("no shown number with a closed safe neighbour");
    }

    @Test
    public void diggingAMineLosesAndShowsTheBoard() throws Exception {
        // Right after the first dig, and when only one safe cell is left shut.
        for (boolean nearlyWon : new boolean[]{false, true}) {
            Frame game = play("Easy");
            cell(game, 4, 4).performClick();
            int[][] map = board(game);
            // This runs only in the nearly-won pass. Each scan goes from 80 down to 0, so last
            // ends as the lowest-indexed shut safe cell. That cell is dug, which may open more,
            // until exactly one safe cell stays shut.
            for (int last = 0; nearlyWon; ) {
                int shut = 0;
                for (int i = 80; i >= 0; i--)
                    if (map[i / 9][i % 9] != -1 && !opened(cell(game, i % 9, i / 9))) { shut++; last = i; }
                if (shut == 1) break;
                cell(game, last % 9, last / 9).performClick();
            }
            int mine = 0;
            while (map[mine / 9][mine % 9] != -1) mine++;
            cell(game, mine % 9, mine / 9).performClick();
            assertEquals(LOST, text(game, R.id.tv_Fra_num));
            for (int y = 0; y < 9; y++)
                for (int x = 0; x < 9; x++)
                    if (map[y][x] == -1) {
                        assertEquals("\u2622", cell(game, x, y).getText().toString());
                        // Every mine must show the flag sign on an opaque red background. The
                        // background is read as a ColorDrawable.
                        assertEquals(0xffff0000, ((ColorDrawable) cell(game, x, y).getBackground()).getColor());
                    } else if (map[y][x] > 0) {
                        assertEquals("" + map[y][x], cell(game, x, y).getText().toString());
                    }
            // Tapping the end message finishes the game screen in both passes.
            game.findViewById(R.id.tv_Fra_num).performClick();
            assertTrue(game.isFinishing());
        }
    }

    @Test
    public void openingEverySafeCellWins() throws Exception {
        Frame game = play("Easy");
        cell(game, 4, 4).performClick();
        int[][] map = board(game);
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                if (map[y][x] != -1 && !opened(cell(game, x, y))) cell(game, x, y).performClick();
        assertEquals(WON, text(game, R.id.tv_Fra_num));
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                if (map[y][x] == -1) assertEquals("\u2622", cell(game, x, y).getText().toString());
        game.findViewById(R.id.tv_Fra_num).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void unknownLevelShowsAnErrorAndNoCells() throws Exception {
        // The game screen is started directly with a level name it does not know, bypassing the
        // picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Frame.class)
                .putExtra("GName", "Main Sweeper").putExtra("diff", "hard");
        Frame game = (Frame) start(intent);
        assertEquals("Error:Can't find difficulty of 'hard'.", ShadowToast.getTextOfLatestToast());
        // After the error, no grid rows are built.
        assertEquals(0, ((LinearLayout) game.findViewById(R.id.tb_Layout)).getChildCount());
    }

    @Test
    public void minesAreCountedUpToTheEdgesOfAWideBoard() throws Exception {
        // Mines are laid at random: over 25 games a mine under the first dig would show at least once.
        for (int game = 0; game < 25; game++) {
            Frame wide = play("Difficult");
            cell(wide, 29, 0).performClick();
            int[][] map = board(wide);
            assertEquals(16, map.length);
            assertEquals(30, map[0].length);
            assertNotEquals(-1, map[0][29]);
            int mines = 0;
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 30; x++)
                    if (map[y][x] == -1) mines++;
                    else {
                        int around = 0;
                        for (int[] near : block(map, x, y)) if (map[near[1]][near[0]] == -1) around++;
                        // The count includes the cell itself, which is safe here, so this must
                        // equal the number of mines in its clamped block.
                        assertEquals(around, map[y][x]);
                    }
            // The difficult board must hold exactly 99 mines, matching its full counter.
            assertEquals(99, mines);
            assertOpenedByTheBoard(wide);
        }
    }
}
