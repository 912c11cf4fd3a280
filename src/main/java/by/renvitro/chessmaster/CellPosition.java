/*
 * A mutable row and column pair that the board, its fill walk and the tests pass around as a cell.
 */
package by.renvitro.chessmaster;

/**
 * A board cell, row first as in GameBoard.getCells().
 */
public class CellPosition {
    public int row, column;

    public CellPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
