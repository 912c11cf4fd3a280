/*
 * Shows movement help for one piece. It picks the piece from the "EXTRA_CHESS" ordinal and maps
 * each dark piece to its light one (b→f, r→R, q→Q, n→N, k→K). It then sets the help text and image
 * for that light piece. Checking the box writes false to the help flags of both colours in
 * AppSettings. "EXTRA_FORCE" hides the checkbox.
 */
package by.renvitro.chessmaster;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class QuickHelpActivity extends Activity {

    public void close(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        if (bar != null)
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        setContentView(R.layout.quick_help);
        // A missing extra gives ordinal 0. An ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        Chess.Piece chess = Chess.Piece.values()[getIntent().getIntExtra("EXTRA_CHESS", 0)];
        // Each line maps one dark piece to its light counterpart; any other piece passes through
        // unchanged.
        chess = chess == Chess.Piece.b ? Chess.Piece.f : chess;
        chess = chess == Chess.Piece.r ? Chess.Piece.R : chess;
        chess = chess == Chess.Piece.q ? Chess.Piece.Q : chess;
        chess = chess == Chess.Piece.n ? Chess.Piece.N : chess;
        chess = chess == Chess.Piece.k ? Chess.Piece.K : chess;
        // A final copy is needed so the anonymous listener can capture it.
        final Chess.Piece basePiece = chess;

        TextView text = (TextView) findViewById(R.id.quick_help_text);
        ImageView image = (ImageView) findViewById(R.id.quick_help_img);
        CheckBox showHelp = (CheckBox) findViewById(R.id.quick_help_check);

        // When forced, the checkbox is invisible, so this screen cannot change the setting.
        if (getIntent().getBooleanExtra("EXTRA_FORCE", false))
            showHelp.setVisibility(View.INVISIBLE);

        showHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The help setting is stored for both colours of the piece
                Chess.Piece darkPiece = basePiece == Chess.Piece.f ? Chess.Piece.b : basePiece;
                // Any piece not mapped here stays itself, and then both writes below go to the
                // same key.
                darkPiece = basePiece == Chess.Piece.R ? Chess.Piece.r : darkPiece;
                darkPiece = basePiece == Chess.Piece.Q ? Chess.Piece.q : darkPiece;
                darkPiece = basePiece == Chess.Piece.N ? Chess.Piece.n : darkPiece;
                darkPiece = basePiece == Chess.Piece.K ? Chess.Piece.k : darkPiece;

                // Checked means "don't show again", hence the negation. Unchecking turns the help
                // back on.
                AppSettings.setHelpShown(QuickHelpActivity.this, basePiece, !isChecked);
                AppSettings.setHelpShown(QuickHelpActivity.this, darkPiece, !isChecked);
            }
        });

        // Only the five light pieces have content. Any other piece leaves the layout's own text
        // and image.
        switch (chess) {
            case f:
                text.setText(R.string.help_bishop);
                image.setImageResource(R.drawable.bishop_move);
                break;
            case N:
                text.setText(R.string.help_knigh);
                image.setImageResource(R.drawable.knight_move);
                break;
            case R:
                text.setText(R.string.help_rook);
                image.setImageResource(R.drawable.rook_move);
                break;
            case Q:
                text.setText(R.string.help_queen);
                image.setImageResource(R.drawable.queen_move);
                break;
            case K:
                text.setText(R.string.help_king);
                image.setImageResource(R.drawable.king_move);
                break;
        }
    }
}
