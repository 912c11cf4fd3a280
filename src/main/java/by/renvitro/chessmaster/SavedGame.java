package by.renvitro.chessmaster;

import java.io.Serializable;

/**
 * No serialVersionUID is declared. Changing these fields changes the computed one, so files
 * written earlier fail to load and loadGame returns null.
 */
@SuppressWarnings("serial")
public class SavedGame implements Serializable {
    public int turn, moveCount, row, column, blackCaptured, whiteCaptured;
    public Chess.Piece[][] board;
    public Chess.Piece lastMovedPiece;
}
