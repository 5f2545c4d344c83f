/*
 * Stores a tempo and an ordered list of MusicEvents that is appended to and then read back in
 * insertion order through iteration, as ScoreCodec.format does.
 */
package com.lordavia.electrodrumpad.music;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicTrack implements Iterable<MusicEvent> {
    /**
     * 节奏
     * 每分钟几拍
     */
    private int tempo;

    /**
     * Appended through addEvent only, which keeps order and accepts duplicates.
     */
    private ArrayList<MusicEvent> events;

    public MusicTrack(int tempo) {
        this.events = new ArrayList<>();
        this.tempo = tempo;
    }

    public void addEvent(@NonNull MusicEvent event) {
        events.add(event);
    }

    public int getTempo(){
        return tempo;
    }

    public enum EventType {
        TURN_ON, TURN_OFF, DELAY;
    }

    @NonNull
    @Override
    public Iterator<MusicEvent> iterator() {
        return new EventIterator();
    }

    public int size() {
        return events.size();
    }

    /**
     * Exposes only next and hasNext over the list; remove falls back to Iterator's default and
     * throws UnsupportedOperationException, and adding events during iteration makes next throw
     * ConcurrentModificationException.
     */
    private class EventIterator implements Iterator<MusicEvent> {
        private Iterator<MusicEvent> iterator;

        EventIterator() {
            this.iterator = events.iterator();
        }

        @Override
        public MusicEvent next() {
            return iterator.next();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }
    }

}
