/*
 * Shows NoteStore's notes in a vertical list and lets them be added, edited and deleted through
 * dialogs. The static AdManager.note carries which note is being edited: the add item clears it, a
 * row tap sets it, and showNoteDialog reads it both when it builds the dialog and again when Save
 * is pressed. Each save or delete goes to the real or the fake table, as AdManager.fakeMode says
 * at that moment, and loadNotes then reads the whole list again.
 */
package com.lw.flashlightgalleryvault.Note;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.database.NoteStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// Lists the notes of the vault, newest first; in fake mode (AdManager.fakeMode) the fake_note table.
public class NoteListActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    NoteStore noteStore;
    /**
     * loadNotes replaces this list rather than filling it. NoteAdapter reads the field on each
     * call, so it follows the replacement.
     */
    ArrayList<Note> notes = new ArrayList<>();
    NoteAdapter noteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_list_activity);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Notes");
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.rvNoteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noteAdapter = new NoteAdapter();
        recyclerView.setAdapter(noteAdapter);
        NoteStore.initialize(this);
        noteStore = NoteStore.getInstance();
        loadNotes();
    }

    private void loadNotes() {
        // No sorting is done here, so the rows keep the order the store returns. The adapter is
        // told that everything changed because the whole list object is swapped.
        notes = AdManager.fakeMode ? noteStore.getFakeNotes() : noteStore.getNotes();
        noteAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_menu_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuNoteAdd) {
            // Clearing the shared note makes the dialog add a new note. Without this, the last
            // tapped note would be edited again, since nothing clears the field after a save.
            AdManager.note = null;
            showNoteDialog();
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key, and the event still goes on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Writes a new note, or edits AdManager.note when it is set; blank text is not saved.
    private void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AdManager.note == null ? "Add Note" : "Edit Note");
        View view = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        builder.setView(view);
        final EditText noteInput = view.findViewById(R.id.edtEdittextDialog);
        // The field is read here only to prefill the text. The Save handler reads it again when
        // the button is pressed.
        if (AdManager.note != null) noteInput.setText(AdManager.note.getDetails());
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = noteInput.getText().toString();
                if (text.trim().isEmpty()) return;
                // This is the value of AdManager.note at Save time, not a copy taken when the
                // dialog opened.
                Note note = AdManager.note;
                if (note == null) {
                    note = new Note();
                    note.setDetails(text);
                    // The date is stored as display text: day, short month name and year, a
                    // 12-hour time and an AM/PM marker, in the device locale. It is set only on
                    // insert, so an edited note keeps its first date.
                    note.setDate(new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date()));
                    if (AdManager.fakeMode) noteStore.insertFakeNote(note);
                    else noteStore.insertNote(note);
                } else if (AdManager.fakeMode) {
                    // Updates pass the old text, the id and the new text. Only the text changes,
                    // and the date is left as it was.
                    noteStore.updateFakeNote(note.getDetails(), note.getId(), text);
                } else {
                    noteStore.updateNote(note.getDetails(), note.getId(), text);
                }
                loadNotes();
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    private void showDeleteDialog(final Note note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Note");
        builder.setMessage("Are you sure you want to delete this note?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id reaches the store as a string.
                if (AdManager.fakeMode) noteStore.deleteFakeNote(String.valueOf(note.getId()));
                else noteStore.deleteNote(String.valueOf(note.getId()));
                loadNotes();
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteHolder> {

        @Override
        public int getItemCount() {
            return notes.size();
        }

        @Override
        public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_raw_list, parent, false));
        }

        @Override
        public void onBindViewHolder(NoteHolder holder, int position) {
            // The note is final so the click and long-click listeners below keep this row's note,
            // not whatever later sits at this position.
            final Note note = notes.get(position);
            holder.detailsText.setText(note.getDetails());
            holder.dateText.setText(note.getDate());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the shared field before showNoteDialog is what turns the dialog into
                    // an edit of this note.
                    AdManager.note = note;
                    showNoteDialog();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // open the edit dialog.
                    showDeleteDialog(note);
                    return true;
                }
            });
        }

        public class NoteHolder extends RecyclerView.ViewHolder {
            TextView detailsText, dateText;

            public NoteHolder(View itemView) {
                super(itemView);
                detailsText = itemView.findViewById(R.id.tvNoteRawDetails);
                dateText = itemView.findViewById(R.id.tvNoteRawDate);
            }
        }
    }
}
