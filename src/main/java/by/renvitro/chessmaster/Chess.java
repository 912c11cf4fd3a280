/*
 * Only the nested enum lives here; GameBoard treats values from apple onward as fruit, and every
 * other value except None as blocking.
 */
package by.renvitro.chessmaster;

/**
 * What a board cell can hold. Light pieces are upper case (f is the light bishop), dark ones lower
 * case. Ordinals cross activities in intents and are summed by GameActivity.isLevelComplete, so
 * None stays first.
 */
public class Chess {
    public enum Piece {
        None, K, Q, R, f, N, P, k, q, r, b, n, p, mine, tree, tree2, wall,
        apple, banana, grape, pineapple, lemon, orange, strawberry, prune, cherries, pear
    }
}
