package com.lw.flashlightgalleryvault.Note;

// One row of the note (or fake_note) table, as NoteStore reads and writes it.
public class Note {
    int id;
    String details;
    String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
