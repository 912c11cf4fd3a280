/*
 * Serializable snapshot of a game that AppSettings saves to and loads from the "game" file.
 */
package by.renvitro.chessmaster;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the default is computed from the class shape. Changing the
 * fields can make old saves unreadable, and loadGame then returns null.
 */
@SuppressWarnings("serial")
public class SavedGame implements Serializable {
    public int fruits, gameMode, level, score, moves, stars;
    public Chess.Piece[][] cells;
    public Chess.Piece piece;
}
