/*
 * Creates a playlist through PlaylistServiceClient from command-line arguments, adds items to it
 * and prints what the service returns. args[0] is the creator id, args[1] the name, and each later
 * argument is an item id. The lid returned by createPlaylist is the key for the insert and both
 * reads. A missing or non-numeric argument ends the run with the usual array-index or
 * NumberFormatException.
 */
package com.eltevel.playlist.example;

import com.eltevel.playlist.client.PlaylistServiceClient;
import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a playlist for a user, inserts the items and prints what the service keeps of them:
 * PlaylistExample &lt;uid&gt; &lt;name&gt; &lt;itemId&gt;...
 */
public class PlaylistExample {

    public static void main(String[] args) {
        PlaylistServiceClient client = new PlaylistServiceClient("playlist.properties");

        Playlist playlist = new Playlist();
        playlist.setCreatorId(Integer.parseInt(args[0]));
        playlist.setName(args[1]);
        int lid = client.createPlaylist(playlist, "127.0.0.1");

        List<PlaylistItem> items = new ArrayList<PlaylistItem>();
        for (int i = 2; i < args.length; i++) {
            PlaylistItem item = new PlaylistItem();
            // A non-numeric item id throws here, after the playlist has already been created.
            item.setItemId(Integer.parseInt(args[i]));
            items.add(item);
        }
        client.insertPlaylistItems(playlist.getCreatorId(), lid, items, "127.0.0.1");

        Playlist created = client.getPlaylistByLid(lid);
        System.out.println("playlist " + created.getId() + " \"" + created.getName() + "\" of user " + created.getCreatorId());
        for (PlaylistItem item : client.getPlItems(lid)) {
            System.out.println("  " + item.getRank() + ". item " + item.getItemId() + (item.isFirst() ? " (first) " : " ") + item.getPlayUrl());
        }
    }
}
