/*
 * Holds one piece kind and a row-first 8x8 grid, checks and makes that piece's moves, and lays out
 * new puzzles. move asks reaches for the geometry, and reaches asks passes whether a slide is
 * clear. fill reuses both while the grid is empty, so only its own used mask limits the walk. The
 * three public fills differ only in what they return. Callers read and write the grid through
 * getCells and setCells, and no copy is made.
 */
package by.renvitro.chessmaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The 8x8 board on which one piece takes fruit. The fills lay a new board at random into the same
 * array that getCells() returned: one fruit at each landing of a walk of legal moves from the
 * piece's cell, so that every fruit can be taken in that order.
 */
public class GameBoard {
    /**
     * Each fruit is picked from this list independently, so fruits can repeat on a board.
     */
    private static final Chess.Piece[] FRUITS = {Chess.Piece.apple, Chess.Piece.banana,
            Chess.Piece.grape, Chess.Piece.pineapple, Chess.Piece.lemon, Chess.Piece.orange,
            Chess.Piece.strawberry, Chess.Piece.prune, Chess.Piece.cherries, Chess.Piece.pear};
    /**
     * Caps a board at 16 fruits; a level wants level + 2, so the cap holds from level 14 on.
     */
    private static final int MAX_FRUITS = 16;
    private static final int SPARE_MOVES = 3;

    private final Random random = new Random();
    private final Chess.Piece piece;
    private Chess.Piece[][] cells;

    /**
     * A new array holds nulls, so clear must run before the board is read; GameBoardTest.empty
     * relies on this, with the piece None, for an all-None grid.
     */
    public GameBoard(Chess.Piece piece) {
        this(piece, new Chess.Piece[8][8]);
        clear();
    }

    /**
     * Keeps the given array itself, so moves change the caller's grid; the tests' solve copies
     * rows first for this reason.
     */
    public GameBoard(Chess.Piece piece, Chess.Piece[][] cells) {
        this.piece = piece;
        this.cells = cells;
    }

    public Chess.Piece getPiece() {
        return piece;
    }

    public Chess.Piece[][] getCells() {
        return cells;
    }

    public void setCells(Chess.Piece[][] cells) {
        this.cells = cells;
    }

    /**
     * Whether the piece may go from one cell to the other: onto an empty cell or a fruit, by its
     * own moves, passing no occupied cell unless it is a knight. Unless check is set, the move is
     * also made.
     */
    public boolean move(CellPosition from, CellPosition to, boolean check) {
        // Only the target is range-checked; from is taken to be a cell on the board.
        if (to.row < 0 || to.row > 7 || to.column < 0 || to.column > 7)
            return false;
        Chess.Piece target = cells[to.row][to.column];
        // Trees, walls, mines and any piece block the target; None and every value from apple on
        // are open.
        if (target != Chess.Piece.None && target.ordinal() < Chess.Piece.apple.ordinal())
            return false;
        if (!reaches(from.row, from.column, to.row, to.column))
            return false;
        if (!check) {
            cells[to.row][to.column] = piece;
            cells[from.row][from.column] = Chess.Piece.None;
        }
        return true;
    }

    public void fillFreePlay(int level, boolean hard) {
        fill(level, hard);
    }

    /**
     * Returns the move budget: the moves that clear the board, plus a few spare unless hard.
     */
    public int fillLevelMode(int level, boolean hard) {
        // Example: a level 3 board that is not hard lays 5 fruits and returns 8.
        return fill(level, hard) + (hard ? 0 : SPARE_MOVES);
    }

    public int fillEndless(int level, boolean hard) {
        return fillLevelMode(level, hard);
    }

    private void clear() {
        for (Chess.Piece[] line : cells)
            Arrays.fill(line, Chess.Piece.None);
    }

    private boolean reaches(int fromRow, int fromColumn, int toRow, int toColumn) {
        int rows = Math.abs(toRow - fromRow), columns = Math.abs(toColumn - fromColumn);
        // straight needs exactly one of the two distances to be zero, so a move onto the starting
        // cell is neither straight nor diagonal and is refused for every kind.
        boolean straight = (rows == 0) != (columns == 0), diagonal = rows == columns && rows > 0;
        switch (piece) {
            case K:
            case k:
                return Math.max(rows, columns) == 1;
            case N:
            case n:
                // A product of 2 holds only for distances 1 and 2 in either order, which are the
                // eight knight jumps; no cells between are checked.
                return rows * columns == 2;
            case Q:
            case q:
                return (straight || diagonal) && passes(fromRow, fromColumn, toRow, toColumn, null);
            case R:
            case r:
                return straight && passes(fromRow, fromColumn, toRow, toColumn, null);
            case f:
            case b:
                return diagonal && passes(fromRow, fromColumn, toRow, toColumn, null);
            default:
                return false;
        }
    }

    /**
     * Whether every cell strictly between two cells of one row, column or diagonal is empty. When
     * mark is given, those cells are marked in it.
     */
    private boolean passes(int fromRow, int fromColumn, int toRow, int toColumn, boolean[][] mark) {
        int rowStep = Integer.signum(toRow - fromRow), columnStep = Integer.signum(toColumn - fromColumn);
        // Stepping by signum walks a straight or diagonal line, and callers pass only such pairs,
        // so the loop meets the target. For adjacent cells it runs zero times and returns true.
        for (int r = fromRow + rowStep, c = fromColumn + columnStep; r != toRow || c != toColumn; r += rowStep, c += columnStep) {
            // With a mask given, the cells are recorded and not tested.
            if (mark != null)
                mark[r][c] = true;
            else if (cells[r][c] != Chess.Piece.None)
                return false;
        }
        return true;
    }

    /**
     * Walks from a random cell over the empty board, never landing where an earlier slide passed or
     * landed, then lays the piece, a fruit on each landing and, when hard, trees off the walk.
     * Returns the number of fruits, which is the number of moves that clear the board.
     */
    private int fill(int level, boolean hard) {
        clear();
        boolean[][] used = new boolean[8][8];
        int row = random.nextInt(8), column = random.nextInt(8);
        int startRow = row, startColumn = column;
        used[row][column] = true;
        List<CellPosition> landings = new ArrayList<>();
        List<CellPosition> targets = new ArrayList<>();
        // Wants level + 2 landings up to MAX_FRUITS: level 1 wants 3, level 20 wants 16.
        while (landings.size() < Math.min(level + 2, MAX_FRUITS)) {
            targets.clear();
            for (int r = 0; r < 8; r++)
                for (int c = 0; c < 8; c++)
                    if (!used[r][c] && reaches(row, column, r, c))
                        targets.add(new CellPosition(r, c));
            // A dead end stops the walk early, and the returned count then falls short of what was
            // wanted.
            if (targets.isEmpty())
                break;
            CellPosition to = targets.get(random.nextInt(targets.size()));
            // A knight jumps, so the cells it skips stay free for later landings and for trees.
            if (piece != Chess.Piece.N && piece != Chess.Piece.n)
                passes(row, column, to.row, to.column, used);
            used[to.row][to.column] = true;
            landings.add(to);
            row = to.row;
            column = to.column;
        }

        // The piece is laid only after the walk, on the start cell that used marked at the outset.
        cells[startRow][startColumn] = piece;
        for (CellPosition landing : landings)
            cells[landing.row][landing.column] = FRUITS[random.nextInt(FRUITS.length)];
        // Trees go only on cells the walk never marked, so the landing order stays playable.
        if (hard) {
            List<CellPosition> free = new ArrayList<>();
            for (int r = 0; r < 8; r++)
                for (int c = 0; c < 8; c++)
                    if (!used[r][c])
                        free.add(new CellPosition(r, c));
            Collections.shuffle(free, random);
            // Tree count is 2 + level / 4, capped by the free cells; level 8 lays 4 trees.
            for (CellPosition cell : free.subList(0, Math.min(2 + level / 4, free.size())))
                cells[cell.row][cell.column] = random.nextBoolean() ? Chess.Piece.tree : Chess.Piece.tree2;
        }
        return landings.size();
    }
}
