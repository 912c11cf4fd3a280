/*
 * Runs a puzzle board where the player's piece moves over an 8x8 grid to collect fruit, in three
 * modes: 0 uses fillFreePlay, 1 uses fillLevelMode and 2 uses fillEndless. A tap on a background
 * cell goes to boardClickListener. It asks GameBoard to validate the move, animates the floating
 * movingPiece, then commits the move and updates counters, sounds, level progression and the
 * on-screen piece images. Before each accepted move a SavedGame copy of the state is kept so the
 * options menu can undo that one move. In modes 1 and 2 the whole state is written through
 * AppSettings when the system saves instance state, read back in onCreate and cleared in onResume.
 */
package by.renvitro.chessmaster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import by.renvitro.chessmaster.Chess.Piece;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class GameActivity extends Activity {
    /**
     * Intent extra holding the ordinal of the Piece the player controls; onCreate indexes
     * Piece.values() with it, defaulting to 0.
     */
    public static String CHESS_EXTRA = "chess";
    public static String GAME_MODE_EXTRA = "game_mode";
    /**
     * Piece image views in row-major order, index row * 8 + column; they are separate from the
     * clickable background cells built in onCreate.
     */
    private ImageView[] cells = new ImageView[64];
    /**
     * Static and shared by every instance; onCreate rewrites the entries for the player pieces on
     * each launch according to the animals setting.
     */
    private static HashMap<Piece, Integer> pieceImages = new HashMap<>();
    private GameBoard board;
    /**
     * State captured just before the last accepted move; non-null only while an undo is possible.
     */
    private SavedGame snapshot;
    /**
     * True from the start of a move animation until it ends, so taps during that time are ignored.
     */
    private boolean animating;
    private ImageView movingPiece;
    /**
     * Boxed, and unset until calculateCellSize runs; resizeCells unboxes it, so that order in
     * onCreate is needed.
     */
    private Integer cellSize;


    private int level = 1;
    private int moves = 0;

    private TextView movesText;

    private int fruitsCollected = 0;
    private TextView fruitsText;

    private TextView levelText;
    private int stars = 0;

    private TextView scoresText;
    private int score = 0;

    private LinearLayout starsLayout;

    private int soundCoin;
    private int soundLevel;
    private int soundError;
    private int soundSuccess;
    private int soundFailed;
    private SoundPool soundPool = null;

    /**
     * 0, 1 or 2, selecting which GameBoard fill method sets up each level; any value above 0 makes
     * moves a remaining budget rather than a count.
     */
    private int gameMode = 0;
    /**
     * Read from AppSettings.isLevelDown; passed to fillEndless and allows a level to drop on
     * failure.
     */
    private boolean hardMode;

    static {
        pieceImages.put(Piece.None, null);
        pieceImages.put(Piece.mine, R.drawable.mine);
        pieceImages.put(Piece.tree, R.drawable.tree);
        pieceImages.put(Piece.tree2, R.drawable.tree2);
        pieceImages.put(Piece.wall, R.drawable.wall_red);
        pieceImages.put(Piece.apple, R.drawable.apple);
        pieceImages.put(Piece.banana, R.drawable.banana);
        pieceImages.put(Piece.grape, R.drawable.grape);
        pieceImages.put(Piece.pineapple, R.drawable.pineapple);
        pieceImages.put(Piece.lemon, R.drawable.lemon);
        pieceImages.put(Piece.orange, R.drawable.orange);
        pieceImages.put(Piece.strawberry, R.drawable.strawberry);
        pieceImages.put(Piece.prune, R.drawable.prune);
        pieceImages.put(Piece.cherries, R.drawable.cherries);
        pieceImages.put(Piece.pear, R.drawable.pear);
    }

    /**
     * Invalidating the menu matters because onCreateOptionsMenu shows the undo menu only while a
     * snapshot exists.
     */
    private void setSnapshot(SavedGame snapshot) {
        this.snapshot = snapshot;
        invalidateOptionsMenu();
    }

    /**
     * Syncs the piece image views with a board array without rebuilding them. Each view's tag
     * records the piece it shows, so only changed cells get the grow-in animation.
     */
    private void updateBoardViews(final Piece[][] data) {
        for (int i = 0; i < data.length; i++) {
            Piece[] line = data[i];
            for (int j = 0; j < line.length; j++) {
                Piece piece = line[j];
                ImageView view = cells[i * 8 + j];

                // The player's own piece is never drawn in the grid; its cell is hidden and
                // movingPiece is placed over it instead. The y value comes from the parent row,
                // because a cell's own Y is relative to its TableRow.
                if (piece == board.getPiece()) {

                    view.animate().scaleX(0).scaleY(0).alpha(0).start();
                    view.setTag(null);
                    movingPiece.setX(view.getX());
                    movingPiece.setY(((ViewGroup)view.getParent()).getY());
                } else if (piece == Piece.None) {
                    view.animate().scaleX(0).scaleY(0).alpha(0).start();
                    view.setTag(null);
                } else if (view.getTag() != piece) {
                    view.setImageResource(pieceImages.get(piece));
                    view.setTag(piece);
                    view.setScaleX(0);
                    view.setScaleY(0);
                    view.setAlpha(0f);
                    view.animate().scaleX(1).scaleY(1).alpha(1).start();
                }
            }
        }
    }

    private View.OnClickListener boardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Ignoring taps mid-animation keeps from, to and the snapshot from being computed
            // against a board that is about to change.
            if (animating) {
                return;
            }

            Piece playerPiece = board.getPiece();
            final Piece[][] pieces = board.getCells();
            CellPosition currentPosition = null;

            // Finds the player's piece by scanning for the first cell equal to board.getPiece();
            // the outer break stops at the first match.
            for (int i = 0; i < pieces.length; i++) {
                for (int j = 0; j < pieces[i].length; j++) {
                    if (pieces[i][j] == playerPiece) {
                        currentPosition = new CellPosition(i, j);
                        break;
                    }
                }

                if (currentPosition != null) {
                    break;
                }
            }

            final CellPosition from = currentPosition;
            // The tapped view is a background cell whose tag is the CellPosition set in onCreate.
            final CellPosition to = (CellPosition)v.getTag();
            // Must be read before the move is applied, since afterwards the target cell holds the
            // player's piece.
            final boolean captured = pieces[to.row][to.column] != Piece.None;
            final SavedGame before = createSnapshot();

            // A false result leaves the board untouched and plays the error sound. On true, the
            // call with false runs only once the slide animation has finished.
            if (board.move(from, to, true)) {
                animating = true;

                ImageView cell = cells[to.row * 8 + to.column];

                // All bookkeeping happens when the slide ends. movingPiece travels to the target
                // cell's x and the y of that cell's row.
                movingPiece.animate().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        board.move(from, to, false);
                        // The pre-move copy becomes the undo point only once the move is
                        // committed.
                        setSnapshot(before);

                         // In modes 1 and 2 moves is a budget counted down; in free play it just
                         // counts up.
                         if (gameMode > 0) {
                            moves--;
                        } else {
                            moves ++;
                        }

                         if (captured) {
                             fruitsCollected++;
                             // Every 50th collected fruit plays the success sound instead of the
                             // coin sound, for example on the 50th and the 100th.
                             if (fruitsCollected % 50 == 0) {
                                 playSuccessSound();
                             } else {
                                 playCoinSound();
                             }
                         }


                        if (isLevelComplete()) {
                            // Finishing level 15 in level mode ends the game with the score
                            // dialog. The return skips the text and board refresh below.
                            if (gameMode == 1 && level == 15) {
                                showDialog(1);
                                return;
                            }

                            level++;
                            clearSnapshot();

                            // Free play with a king or knight skips a level, so for example level
                            // 3 goes to 5. The flag passed to the fill methods is true on every
                            // fourth level.
                            if (gameMode == 0 && (playerPiece == Piece.K || playerPiece == Piece.k ||
                                    playerPiece == Piece.n || playerPiece == Piece.N)) {
                                level++;
                            }

                            if (gameMode == 1) {
                                // Unused moves left at completion are added as stars before the
                                // next level's budget replaces moves.
                                stars += moves;
                                // Level mode has 15 layouts, so later level numbers reuse layout
                                // 15.
                                moves = board.fillLevelMode(level > 15 ? 15 : level, level % 4 == 0);
                                updateScore();
                            }

                            if (gameMode == 0) {
                                board.fillFreePlay(level, level % 4 == 0);

                            }

                            if (gameMode == 2) {
                                moves = board.fillEndless(level, hardMode);
                                updateScore();
                            }

                            playLevelSound();
                        } else {
                            // Running out of budget restarts the current level. With hardMode, no
                            // stars and a level above 1, the level drops by one; otherwise a star
                            // is lost if any remain. For example, stars 2 becomes 1 and the same
                            // level is refilled.
                            if (gameMode > 0 && moves == 0) {
                                playFailedSound();
                                clearSnapshot();
                                if (level > 1 && stars == 0 && hardMode) level--;
                                else if (stars > 0) stars--;
                                if (gameMode == 1) moves = board.fillLevelMode(level > 15 ? 15 : level, level % 4 == 0);
                                if (gameMode == 2) moves = board.fillEndless(level, hardMode);
                                updateScore();
                            }
                        }



                        updateTexts();
                        // pieces is the array fetched before the move.
                        updateBoardViews(pieces);
                    }
                }).x(cell.getX()).y(((ViewGroup)cell.getParent()).getY()).start();

            } else {
                playErrorSound();
            }
        }
    };

    public void playCoinSound() {
        if (this.soundPool != null) {
            this.soundPool.play(this.soundCoin, 1, 1, 0, 0, 1);
        }
    }

    /**
     * The cells parameter (the clickable background views) gets the size and the click listener.
     * this.cells and movingPiece only get the size.
     */
    public void resizeCells(ImageView[] cells) {
        for (ImageView cell : this.cells) {
            ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
            layoutParams.height = this.cellSize;
            layoutParams.width = this.cellSize;
        }
        for (ImageView cell : cells) {
            ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
            layoutParams.height = this.cellSize;
            layoutParams.width = this.cellSize;
            cell.setOnClickListener(this.boardClickListener);
        }
        ViewGroup.LayoutParams layoutParams = this.movingPiece.getLayoutParams();
        layoutParams.height = this.cellSize;
        layoutParams.width = this.cellSize;
    }

    public void playErrorSound() {
        if (this.soundPool != null) {
            this.soundPool.play(this.soundError, 1, 1, 0, 0, 1);
        }
    }

    public void playFailedSound() {
        if (this.soundPool != null) {
            this.soundPool.play(this.soundFailed, 1, 1, 0, 0, 1);
        }
    }

    public void playLevelSound() {
        if (this.soundPool != null) {
            this.soundPool.play(this.soundLevel, 1, 1, 0, 0, 1);
        }
    }

    public void playSuccessSound() {
        if (this.soundPool != null) {
            this.soundPool.play(this.soundSuccess, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Uses the smaller screen side so eight cells fit both ways. For example, a 1080x1920 display
     * gives 1080 / 8 = 135 px per cell.
     */
    public void calculateCellSize() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        if (width >= height) {
            width = height;
        }
        this.cellSize = width / 8;
    }

    /**
     * The trailing comment relies on the non-tree pieces summing to exactly the player's ordinal,
     * so any remaining fruit or obstacle with a nonzero ordinal pushes the total past it.
     */
    private boolean isLevelComplete() {
        int ordinalSum = 0;
        for (Piece[] line : board.getCells()) {
            for (Piece p : line) {
                if (p == Piece.tree || p == Piece.tree2) continue;
                ordinalSum += p.ordinal(); // trees are ignored; the rest must sum to the player's piece ordinal
            }
        }

        return ordinalSum == board.getPiece().ordinal();
    }

    /**
     * Each row is copied, so later moves on the board do not alter the saved cells. The copy
     * assumes an 8x8 board.
     */
    private SavedGame createSnapshot() {
        SavedGame state = new SavedGame();
        state.fruits = this.fruitsCollected;
        state.gameMode = this.gameMode;
        state.level = this.level;
        state.score = this.score;
        state.moves = this.moves;
        state.stars = this.stars;

        Piece[][] pieces = board.getCells();
        Piece[][] cloned = new Piece[8][8];
        for (int y = 0; y < pieces.length; y++) {
            System.arraycopy(pieces[y], 0, cloned[y], 0, 8);
        }
        state.cells = cloned;
        state.piece = board.getPiece();
        return state;
    }

    private void clearSnapshot() {
        this.snapshot = null;
        invalidateOptionsMenu();
    }

    /**
     * Callers must check that snapshot is non-null first. The player's piece is not reassigned;
     * only the cells and counters return to their earlier values. Clearing the snapshot at the end
     * allows only one step of undo.
     */
    private void restoreSnapshot() {
        this.gameMode = this.snapshot.gameMode;
        board.setCells(this.snapshot.cells);
        this.moves = this.snapshot.moves;
        this.fruitsCollected = this.snapshot.fruits;
        this.level = this.snapshot.level;
        this.score = this.snapshot.score;
        this.stars = this.snapshot.stars;
        updateBoardViews(board.getCells());
        updateTexts();
        clearSnapshot();
    }

    /**
     * The score is 100 per star plus 100 * level * tl / fruits, where tl is the triangular number
     * of level - 1, using integer division. For example, level 3, 2 stars and 6 fruits gives tl =
     * 3 and a score of 200 + 100 * 3 * 3 / 6 = 350. With no fruit collected the old score is kept,
     * which avoids dividing by zero.
     */
    private void updateScore() {
        int tl = (this.level - 1) * this.level / 2;
        if (this.fruitsCollected > 0) {
            this.score = 100 * this.stars + 100 * this.level * tl / this.fruitsCollected;
        }
    }

    private void updateTexts() {
        this.movesText.setText(getString(R.string.textMoves) + " " + this.moves);
        this.fruitsText.setText(getString(R.string.textFruits) + " " + this.fruitsCollected);

        // Free play shows only moves and fruit; the level, score and stars views are left
        // unchanged.
        if (this.gameMode > 0) {
            this.levelText.setText(getString(R.string.textLevel) + " " + this.level);
            this.scoresText.setText(getString(R.string.textScores) + " " + this.score);
            // The star row is brought to the stars count by trimming from the front or appending
            // icons. For example, 5 icons with stars 3 removes 2; 1 icon with stars 3 adds 2.
            int i = this.starsLayout.getChildCount();
            if (i != this.stars) {
                if (i > this.stars) {
                    this.starsLayout.removeViews(0, i - this.stars);
                } else {
                    for (int j=0; j < this.stars - i; j++) {
                        ImageView imageView = new ImageView(this);
                        imageView.setImageResource(R.drawable.ic_star);
                        this.starsLayout.addView(imageView);
                    }
                }
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.hardMode = AppSettings.isLevelDown(this);

        if (AppSettings.isSoundOn(this)) {
            // At most three sounds play at once. When sound is off the pool stays null and each
            // play method returns without doing anything.
            this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            this.soundCoin = this.soundPool.load(this, R.raw.coin, 1);
            this.soundLevel = this.soundPool.load(this, R.raw.lvl, 1);
            this.soundError = this.soundPool.load(this, R.raw.error, 1);
            this.soundSuccess = this.soundPool.load(this, R.raw.success, 1);
            this.soundFailed = this.soundPool.load(this, R.raw.failed, 1);
        }

        if (AppSettings.isAnimals(this)) {
            pieceImages.put(Piece.K, R.drawable.giraffe);
            pieceImages.put(Piece.Q, R.drawable.buffalo);
            pieceImages.put(Piece.R, R.drawable.monkey);
            pieceImages.put(Piece.f, R.drawable.elephant);
            pieceImages.put(Piece.N, R.drawable.horse);
            pieceImages.put(Piece.P, R.drawable.pawnlight);
            pieceImages.put(Piece.k, R.drawable.giraffe);
            pieceImages.put(Piece.q, R.drawable.buffalo);
            pieceImages.put(Piece.r, R.drawable.monkey);
            pieceImages.put(Piece.b, R.drawable.elephant);
            pieceImages.put(Piece.n, R.drawable.horse);
        } else {
            pieceImages.put(Piece.K, R.drawable.kinglight);
            pieceImages.put(Piece.Q, R.drawable.queenlight);
            pieceImages.put(Piece.R, R.drawable.rooklight);
            pieceImages.put(Piece.f, R.drawable.bishoplight);
            pieceImages.put(Piece.N, R.drawable.knightlight);
            pieceImages.put(Piece.P, R.drawable.pawnlight);
            pieceImages.put(Piece.k, R.drawable.kingdark);
            pieceImages.put(Piece.q, R.drawable.queendark);
            pieceImages.put(Piece.r, R.drawable.rookdark);
            pieceImages.put(Piece.b, R.drawable.bishopdark);
            pieceImages.put(Piece.n, R.drawable.knightdark);
        }

        // The dark pawn image is the same in both themes.
        pieceImages.put(Piece.p, R.drawable.pawndark);

        setContentView(R.layout.game);

        this.movesText = (TextView) findViewById(R.id.txtSteps);
        this.fruitsText = (TextView) findViewById(R.id.txtFruits);
        this.levelText = (TextView) findViewById(R.id.txtLevel);
        this.scoresText = (TextView) findViewById(R.id.txtScores);
        this.starsLayout = (LinearLayout) findViewById(R.id.ll_stars);

        // The board is built as two stacked tables. tlBoard holds the checkered background cells
        // that receive taps. tl holds the piece images that updateBoardViews draws into.
        final ImageView[] cellViews = new ImageView[64];
        TableLayout boardLayout = (TableLayout) findViewById(R.id.tlBoard);

        for (int i = 0; i < 8; ++i)
        {
            TableRow row = new TableRow(this);
            // The double flip makes each row start on the opposite colour to the row above. Row 0
            // starts light (i even, negated to false, flipped to true at j = 0) and row 1 starts
            // dark.
            boolean lightCell = i % 2 == 0;
            lightCell = !lightCell;

            for (int j = 0; j < 8; ++j) {
                lightCell = !lightCell;
                ImageView view = new ImageView(this);
                view.setSoundEffectsEnabled(false);
                view.setBackgroundResource(lightCell ? R.drawable.light : R.drawable.dark);
                view.setTag(new CellPosition(i, j));
                row.addView(view);
                cellViews[i * 8 + j] = view;
            }
            boardLayout.addView(row);
        }

        final TableLayout cellLayout = (TableLayout) findViewById(R.id.tl);
        for (int i = 0; i < 8; ++i)
        {
            TableRow row = new TableRow(this);
            for (int j = 0; j < 8; ++j) {
                ImageView view = new ImageView(this);
                row.addView(view);
                this.cells[i * 8 + j] = view;
            }
            cellLayout.addView(row);
        }

        // A single floating view shows the player's piece so it can slide freely over the grid;
        // updateBoardViews positions it.
        this.movingPiece = new ImageView(this);
        ((RelativeLayout) findViewById(R.id.root)).addView(this.movingPiece);

        this.calculateCellSize();
        resizeCells(cellViews);


        SavedGame backup = AppSettings.loadGame(this);

        Piece chess;

        // A saved game from AppSettings takes priority over the intent extras.
        if (backup != null) {
            this.gameMode = backup.gameMode;
            this.board = new GameBoard(backup.piece, backup.cells);
            this.moves = backup.moves;
            this.fruitsCollected = backup.fruits;
            this.level = backup.level;
            this.score = backup.score;
            this.stars = backup.stars;

            chess = backup.piece;

        } else{
            chess = Piece.values()[
                getIntent().getIntExtra(CHESS_EXTRA, 0)
            ];

            // An intent without a valid piece closes the activity before any board exists.
            if (chess == Piece.None) {
                finish();
                return;
            }

            this.board = new GameBoard(chess);

            this.gameMode = getIntent().getIntExtra(GAME_MODE_EXTRA, 0);

            // Starts at level 1 with the every-fourth-level flag off. Modes 1 and 2 return the
            // move budget.
            switch (this.gameMode) {
                case 1:
                    this.moves = this.board.fillLevelMode(this.level, false);
                    break;
                case 2:
                    this.moves = this.board.fillEndless(this.level, this.hardMode);
                    break;
                case 0:
                    this.board.fillFreePlay(this.level, false);
            }
        }

        this.movingPiece.setImageResource(pieceImages.get(this.board.getPiece()));

        // Cell coordinates are valid only after layout, so the first board sync waits for it. The
        // listener removes itself so the sync runs once.
        cellLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                cellLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                updateBoardViews(board.getCells());
            }
        });
        updateTexts();

        // Free play always opens the quick help and sets the force extra; other modes open it only
        // when isHelpShown returns true for this piece.
        if (AppSettings.isHelpShown(this, chess) || this.gameMode == 0) {
            Intent intent = new Intent(this, QuickHelpActivity.class);
            intent.putExtra("EXTRA_CHESS", chess.ordinal());
            intent.putExtra("EXTRA_FORCE", this.gameMode == 0);
            startActivity(intent);
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.b(true);
        mAdView.loadAd(adRequest.build());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.textGetScores, this.score))
                .setTitle(R.string.win)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                GameActivity.this.finish();
                            }
                        });
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, and with it undo, exists only outside free play and only after a move has been
        // made.
        if ((this.gameMode > 0) && (this.snapshot != null)) {
            getMenuInflater().inflate(R.menu.game_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.soundPool != null) {
            this.soundPool.release();
        }

        AdView adView = (AdView)findViewById(R.id.adView);
        adView.a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.undo:
                // Undo can run only once per move, because restoreSnapshot clears the snapshot.
                if (this.snapshot != null) {
                    restoreSnapshot();
                } else {
                    Toast.makeText(this, R.string.canUndoOnlyLast, Toast.LENGTH_SHORT).show();
                }
                return true;
            case 1:
                // Item id 1 ends the whole process rather than just this activity.
                System.exit(0);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any stored game once the activity is running again, since onCreate has already
        // loaded it.
        AppSettings.clearSavedGame(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("onSaveInstanceState");
        // Only modes 1 and 2 are persisted. A free-play game is not written here, so on recreation
        // the board is built from the intent extras.
        if (this.gameMode > 0) {
            AppSettings.saveGame(this, createSnapshot());
        }
    }
}
