/*
 * Checks GameBoard's move rules for each piece kind and colour, and that every fill lays a board
 * that can be cleared. The helpers work on bare Piece[][] grids. empty builds one, find and fruits
 * read it, and canMove asks a board over it for a check-only move. solve searches a copy for a
 * fruit-taking order by depth-first backtracking. GameActivityTest reuses these helpers to read
 * and play live boards.
 */
package by.renvitro.chessmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import by.renvitro.chessmaster.Chess.Piece;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameBoardTest {

    static Piece[][] empty() {
        // The piece None gives a board used only for its cleared grid, where every cell is None.
        return new GameBoard(Piece.None).getCells();
    }

    static CellPosition find(Piece[][] cells, Piece piece) {
        // Scans row by row and returns the first match, or null when the piece is absent.
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                if (cells[r][c] == piece)
                    return new CellPosition(r, c);
        return null;
    }

    static int fruits(Piece[][] cells) {
        int n = 0;
        for (Piece[] line : cells)
            for (Piece p : line)
                if (p.ordinal() >= Piece.apple.ordinal())
                    n++;
        return n;
    }

    /**
     * An order of fruit-taking moves that clears the board, or null when none does.
     */
    static List<CellPosition> solve(Piece piece, Piece[][] cells) {
        // Rows are cloned so the search can move and restore pieces without touching the caller's
        // grid.
        Piece[][] copy = new Piece[8][];
        for (int r = 0; r < 8; r++)
            copy[r] = cells[r].clone();
        List<CellPosition> way = new ArrayList<>();
        // way is filled in place and returned only when the search succeeds.
        return take(new GameBoard(piece, copy), find(copy, piece), way, new HashSet<String>()) ? way : null;
    }

    private static boolean take(GameBoard board, CellPosition at, List<CellPosition> way, Set<String> dead) {
        Piece[][] cells = board.getCells();
        if (fruits(cells) == 0)
            return true;
        // Boards are keyed by their full text, the piece's cell included. A success returns at
        // once, so a state seen before has already failed and is not searched twice.
        if (!dead.add(Arrays.deepToString(cells)))
            return false;
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++) {
                CellPosition to = new CellPosition(r, c);
                Piece fruit = cells[r][c];
                // Only fruit cells are tried, so a solution never steps onto an empty cell, which
                // matches the fill's walk of fruit landings.
                if (fruit.ordinal() >= Piece.apple.ordinal() && board.move(at, to, false)) {
                    way.add(to);
                    if (take(board, to, way, dead))
                        return true;
                    way.remove(way.size() - 1);
                    // Undoes the move: move(false) left None at the start and the piece on the
                    // fruit, so both cells are put back.
                    cells[at.row][at.column] = board.getPiece();
                    cells[r][c] = fruit;
                }
            }
        return false;
    }

    private static boolean canMove(Piece piece, Piece[][] cells, int row, int column) {
        GameBoard board = new GameBoard(piece, cells);
        // check is true, so the grid is left as it was.
        return board.move(find(cells, piece), new CellPosition(row, column), true);
    }

    @Test
    public void eachKindMovesAsItsPieceDoesInBothColours() {
        // Targets from d5 (3,3): one step, a long straight, a long diagonal, a knight's jump, other.
        int[][] targets = {{2, 4}, {3, 7}, {6, 6}, {1, 4}, {0, 5}};
        // Each row lists the light and dark kind and which of the five targets it may reach; the
        // last target, three rows and two columns away, suits none.
        Object[][] expected = {
                {Piece.K, Piece.k, new boolean[]{true, false, false, false, false}},
                {Piece.Q, Piece.q, new boolean[]{true, true, true, false, false}},
                {Piece.R, Piece.r, new boolean[]{false, true, false, false, false}},
                {Piece.f, Piece.b, new boolean[]{true, false, true, false, false}},
                {Piece.N, Piece.n, new boolean[]{false, false, false, true, false}}};
        for (Object[] row : expected)
            for (int colour = 0; colour < 2; colour++) {
                Piece piece = (Piece) row[colour];
                boolean[] allowed = (boolean[]) row[2];
                for (int i = 0; i < targets.length; i++) {
                    Piece[][] cells = empty();
                    cells[3][3] = piece;
                    assertEquals(piece + " to " + i, allowed[i], canMove(piece, cells, targets[i][0], targets[i][1]));
                }
            }
    }

    @Test
    public void slidingPiecesAreBlockedAndTheKnightJumps() {
        for (Piece blocker : new Piece[]{Piece.apple, Piece.tree}) {
            Piece[][] cells = empty();
            cells[3][3] = Piece.Q;
            // Blockers sit on the row and on the diagonal, so both long slides fail while the
            // adjacent cell stays open.
            cells[3][5] = blocker;
            cells[5][5] = blocker;
            assertFalse(canMove(Piece.Q, cells, 3, 7));
            assertFalse(canMove(Piece.Q, cells, 7, 7));
            assertTrue(canMove(Piece.Q, cells, 3, 4));
        }
        Piece[][] cells = empty();
        cells[3][3] = Piece.n;
        for (int r = 2; r <= 4; r++)
            for (int c = 2; c <= 4; c++)
                if (cells[r][c] == Piece.None)
                    cells[r][c] = Piece.tree;
        // Surrounded by trees, the knight still jumps to (1,4).
        assertTrue(canMove(Piece.n, cells, 1, 4));
    }

    @Test
    public void onlyEmptyCellsAndFruitOnTheBoardAreTargets() {
        for (Piece target : new Piece[]{Piece.tree, Piece.tree2, Piece.wall, Piece.mine}) {
            Piece[][] cells = empty();
            cells[0][0] = Piece.R;
            cells[0][4] = target;
            assertFalse(canMove(Piece.R, cells, 0, 4));
        }
        Piece[][] cells = empty();
        cells[0][0] = Piece.R;
        // The piece's own cell and cells off the board are refused.
        assertFalse(canMove(Piece.R, cells, 0, 0));
        assertFalse(canMove(Piece.R, cells, 0, 8));
        assertFalse(canMove(Piece.R, cells, -1, 0));
    }

    @Test
    public void aCheckChangesNothingAndAMoveTakesTheFruit() {
        Piece[][] cells = empty();
        cells[7][0] = Piece.b;
        cells[4][3] = Piece.pear;
        GameBoard board = new GameBoard(Piece.b, cells);
        // Three diagonal steps from (7,0) reach the pear at (4,3).
        assertTrue(board.move(new CellPosition(7, 0), new CellPosition(4, 3), true));
        assertEquals(Piece.b, cells[7][0]);
        assertEquals(Piece.pear, cells[4][3]);
        assertTrue(board.move(new CellPosition(7, 0), new CellPosition(4, 3), false));
        assertEquals(Piece.None, cells[7][0]);
        assertEquals(Piece.b, cells[4][3]);
    }

    @Test
    public void fillsLayAClearableBoardIntoTheSameArray() {
        for (Piece piece : new Piece[]{Piece.K, Piece.q, Piece.R, Piece.b, Piece.N})
            for (int level = 1; level <= 16; level++)
                for (int kind = 0; kind < 3; kind++) {
                    GameBoard board = new GameBoard(piece);
                    Piece[][] cells = board.getCells();
                    boolean hard = level % 4 == 0;
                    // Free play returns nothing, so -1 marks that no budget is checked.
                    int budget = kind == 0 ? board.fillLevelMode(level, hard) : kind == 1 ? board.fillEndless(level, hard) : -1;
                    if (kind == 2)
                        board.fillFreePlay(level, hard);
                    // The fills must write into the array that getCells returned earlier, not
                    // replace it.
                    assertSame(cells, board.getCells());
                    int pieces = 0, trees = 0;
                    for (Piece[] line : cells)
                        for (Piece p : line) {
                            pieces += p == piece ? 1 : 0;
                            trees += p == Piece.tree || p == Piece.tree2 ? 1 : 0;
                            assertTrue(p == Piece.None || p == piece || p == Piece.tree || p == Piece.tree2 || p.ordinal() >= Piece.apple.ordinal());
                        }
                    assertEquals(1, pieces);
                    assertTrue(fruits(cells) > 0);
                    // Trees appear exactly when the fill is hard.
                    assertEquals(hard, trees > 0);
                    List<CellPosition> way = solve(piece, cells);
                    assertNotNull(piece + " level " + level, way);
                    if (budget >= 0)
                        assertEquals(way.size() + (hard ? 0 : 3), budget);
                }
    }
}
