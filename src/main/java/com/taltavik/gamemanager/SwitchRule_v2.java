/*
 * A plain holder for one switch rule, with getters and setters over public fields. actorEntity is
 * not part of the parsed text and is set only through its setter or field.
 */
package com.taltavik.gamemanager;

/**
 * One rule of a Switch_v2, read from "eventId,actor,actOnTrigger,actOnReset": which event the
 * switch sends to which actor when it is triggered and when it is reset. A numeric value is kept as
 * a number (-999 for none) and leaves the text null; a text value is kept as text ("---" for none).
 */
public class SwitchRule_v2 {
    public String eventId;
    public String actorName;
    /**
     * This starts null, and nothing here ties it to actorName, so the two match only if set
     * together.
     */
    public Entity actorEntity;
    public String actOnTrigger;
    public String actOnReset;
    /**
     * These floats start at 0 until set, and are meaningful only when the matching text field is
     * null.
     */
    public float actOnTriggerNumber;
    public float actOnResetNumber;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * getName returns the event id, so a rule is named by its event rather than by its actor.
     */
    public String getName() { return getEventId(); }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public Entity getActorEntity() {
        return actorEntity;
    }

    public void setActorEntity(Entity actorEntity) {
        this.actorEntity = actorEntity;
    }

    public String getActOnTrigger() {
        return actOnTrigger;
    }

    public void setActOnTrigger(String actOnTrigger) {
        this.actOnTrigger = actOnTrigger;
    }

    public String getActOnReset() {
        return actOnReset;
    }

    public void setActOnReset(String actOnReset) {
        this.actOnReset = actOnReset;
    }

    public float getActOnTriggerNumber() {
        return actOnTriggerNumber;
    }

    public void setActOnTriggerNumber(float actOnTriggerNumber) {
        this.actOnTriggerNumber = actOnTriggerNumber;
    }

    public float getActOnResetNumber() {
        return actOnResetNumber;
    }

    public void setActOnResetNumber(float actOnResetNumber) {
        this.actOnResetNumber = actOnResetNumber;
    }

    @Override
    public String toString() {
        // Shows only event and actor, e.g. "open -> door1"; the trigger and reset actions are left
        // out.
        return eventId + " -> " + actorName;
    }
}
