/*
 * Keeps one cloud save slot of key/value game data in step with a signed-in Play Games account,
 * holding all of its state in static fields. onSignIn stores the account and a snapshots client,
 * then fetchSnapshot opens the slot, reads its bytes into dataBlob and tells CloudSyncManager.
 * commitSnapshot fetches again to get an open snapshot, fills dataBlob from Utility and writes it
 * back with commitAndClose. syncState stops a fetch or a commit from starting while another is
 * running, and both methods block their caller until the Play task ends. reset must run first so
 * that the executor used by the fetch callbacks is set.
 */
package com.taltavik.riextensions.cloudstore;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;

public class GoogleGameSyncV2 {

    public static GoogleSignInAccount signInAccount = null;
    public static SnapshotsClient snapshotsClient = null;
    public static Snapshot snapshot = null;
    /**
     * Holds the last content read from or written to the slot; reset sets it to an empty JSON
     * object.
     */
    public static DataBlob dataBlob;
    /**
     * Each fetch and commit refuses to start unless this is IDLE, and each failure path puts it
     * back to IDLE.
     */
    public static GameSyncStates syncState = GameSyncStates.IDLE;
    /**
     * Runs the open-task listeners and the read continuation; reset sets it.
     */
    public static ThreadPoolExecutor executor;

    public enum GameSyncStates {
        IDLE,
        FETCHING,
        COMMITING,
    }

    public static Snapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Returns the value it assigned, so callers can chain it.
     */
    public static Snapshot setSnapshot(Snapshot _snapshot) {
        return snapshot = _snapshot;
    }

    public static void logFromCallback(String message){
        logSync(message);
    }

    /**
     * Returns true only when the commit task finished successfully. A disabled sync, a busy state,
     * a missing account or client, or a failed fetch each give false, with the state left at IDLE.
     */
    public static boolean commitSnapshot() {

        if(Utility.isSyncDisabled()){
            syncState = GameSyncStates.IDLE;
            return false;
        }

        // A call made while another sync is busy is refused, and the busy sync keeps its state.
        if(syncState != GameSyncStates.IDLE)
        {
            return false;
        }
        if(snapshotsClient != null && signInAccount !=null){

            // The fetch checks that the slot is readable and leaves an open snapshot in the static
            // field to write into. It returns with the state still FETCHING, which the next step
            // replaces with COMMITING.
            if(!fetchSnapshot() || (snapshot == null)){
                syncState = GameSyncStates.IDLE;
                return false;
            }
        }
        else
        {
            syncState = GameSyncStates.IDLE;
            return false;
        }

        syncState = GameSyncStates.COMMITING;
        String s;

        // dataBlob is replaced with a blob built by Utility, not the one just fetched.
        dataBlob = new Utility().createDataBlob();
        dataBlob.prepareForCommit();
        s = dataBlob.toString();
        logSync("Sending data : " + s);
        // The bytes use the platform default charset, which is the same one fetchSnapshot decodes
        // with.
        snapshot.getSnapshotContents().writeBytes(s.getBytes());

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Default")
                .build();

        // The commit uses a fresh client built from the activity context, and this local hides the
        // static field of the same name.
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient((Context) ExtensionManager.activityContext, signInAccount);
        // commitAndClose also closes the snapshot, so each commit needs a new fetch to reopen it.
        Task<SnapshotMetadata> updateTask = snapshotsClient.commitAndClose(snapshot,metadataChange);

        try {
            // Blocks the calling thread. Tasks.await throws if it is called on the main thread,
            // and that lands in the catch and returns false.
            Tasks.await(updateTask);
            // The commit is over, so the next fetch or commit may run.
            syncState = GameSyncStates.IDLE;
            if (updateTask.isSuccessful()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            syncState = GameSyncStates.IDLE;
            return false;
        }
    }

    public static void logSync(String message) {
        Debug.log("<<GameSyncV2>> " + message);

    }

    /**
     * Opens the slot and reads it synchronously. True means bytes were read and dataBlob now holds
     * them, with syncState left at FETCHING for the caller to move on. Every other outcome returns
     * false with the state at IDLE, except a refused call made while busy.
     */
    public static boolean fetchSnapshot() {

        if(Utility.isSyncDisabled()){
            syncState = GameSyncStates.IDLE;
            return false;
        }

        if(syncState != GameSyncStates.IDLE)
        {
            return false;
        }

        syncState = GameSyncStates.FETCHING;

        if(snapshotsClient == null || signInAccount == null){
            syncState = GameSyncStates.IDLE;
            return false;
        }

        String snapshotName = "gameKVStorage";
        Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask;

        // The second argument creates the slot when it does not exist yet.
        openTask = snapshotsClient.open(snapshotName, true,3);


        openTask.addOnFailureListener(executor, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                setSnapshot(null);
                e.printStackTrace();
            }
        });

        openTask.addOnCompleteListener(executor, new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                logFromCallback("onComplete()"+Utility.isSyncDisabled());
            }
        });


        // If the open failed, getResult throws here, so readTask fails and the await below throws
        // ExecutionException.
        Task<byte[]> readTask = openTask.continueWith(executor, new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
            @Override
            public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                setSnapshot(task.getResult().getData());
                try {
                    return getSnapshot().getSnapshotContents().readFully();
                } catch (IOException e) {
                    // An unreadable snapshot yields null, and the caller treats null as a failed
                    // fetch.
                    return null;
                }

            }
        });


        byte[] snapshotData;
        try {
            Tasks.await(readTask);
            snapshotData = readTask.getResult();
            if (snapshotData != null) {
                // A null read keeps the previous dataBlob. The log below therefore shows stale or
                // empty data rather than failing.
                // A slot just created holds no bytes yet: it reads as an empty blob.
                dataBlob = new DataBlob(snapshotData.length == 0 ? "{}" : new String(snapshotData));
            }
            logSync("Fetch Snapshot = " + dataBlob.toString());
            if (snapshotData!=null) {
                return true;
            }
            syncState = GameSyncStates.IDLE;
            return false;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        syncState = GameSyncStates.IDLE;
        return false;
    }

    /**
     * Returns null when toMap throws or when dataBlob is null, since both cases land in the catch.
     */
    public static Map<String, String> getDataMap() {
        Map<String, String> dataMap = null;
        try {
            dataMap = dataBlob.toMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataMap;
    }

    /**
     * Puts the state back to IDLE even if a sync is running, and empties the cached blob and
     * snapshot.
     */
    public static void reset() {
        syncState = GameSyncStates.IDLE;
        executor = GPGSV2.getExecutor();
        snapshot = null;
        try {
            dataBlob = new DataBlob("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null account is ignored. CloudSyncManager is told only after a successful fetch, and only
     * then is the FETCHING state released here; a failed fetch has already reset it.
     */
    public static void onSignIn(GoogleSignInAccount signedInAccount) {
        if (signedInAccount != null) {
            signInAccount = signedInAccount;
            snapshotsClient = Games.getSnapshotsClient((Context) ExtensionManager.activityContext, signInAccount);
            if(fetchSnapshot()){
                CloudSyncManager.onCloudDataFetched();
                syncState = GameSyncStates.IDLE;
            }
        }
    }

    /**
     * Later fetches and commits return false until the next sign-in, while snapshot and dataBlob
     * keep their values.
     */
    public static void signOut() {
        snapshotsClient = null;
        signInAccount = null;
    }
}
