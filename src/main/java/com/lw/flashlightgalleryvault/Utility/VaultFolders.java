/*
 * Builds the vault's fixed directory layout under the external storage root: a dot-named root, a
 * dot-named ".files" folder, and six media folders for real and fake images, videos and audios.
 * ensureDirs creates missing levels parent first. createAlbums adds a "New Album" inside each
 * media folder, so it needs ensureDirs first. lockAllFiles walks each media folder's albums one
 * level deep and appends ".lock" to names. migrateOldData copies an older storage folder into the
 * vault root.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class VaultFolders {
    /**
     * The leading dot matters to DirChooser, which skips dot-named folders, so the vault never
     * shows up in that chooser.
     */
    String vaultRoot;
    String filesDir;
    String imagesDir;
    String videosDir;
    String audiosDir;
    String fakeImagesDir;
    String fakeVideosDir;
    String fakeAudiosDir;

    /**
     * Only computes paths; nothing is created on disk until ensureDirs or createAlbums runs.
     */
    public VaultFolders(Context context){
        vaultRoot = Environment.getExternalStorageDirectory().toString()+"/.cil_flashlvault";
        filesDir = vaultRoot+"/.files";
        imagesDir = filesDir+"/Images";
        videosDir = filesDir+"/Videos";
        audiosDir = filesDir+"/Audios";
        fakeImagesDir = filesDir+"/FakeImages";
        fakeVideosDir = filesDir+"/FakeVideos";
        fakeAudiosDir = filesDir+"/FakeAudios";

    }

    /**
     * mkdir creates a single level and its result is discarded. If a media folder is missing, its
     * album is silently not created; an existing album is left untouched.
     */
    public void createAlbums(){
        File imagesAlbum = new File(imagesDir+"/New Album");
        File videosAlbum = new File(videosDir+"/New Album");
        File audiosAlbum = new File(audiosDir+"/New Album");
        File fakeImagesAlbum = new File(fakeImagesDir+"/New Album");
        File fakeVideosAlbum = new File(fakeVideosDir+"/New Album");
        File fakeAudiosAlbum = new File(fakeAudiosDir+"/New Album");
        imagesAlbum.mkdir();
        videosAlbum.mkdir();
        audiosAlbum.mkdir();
        fakeImagesAlbum.mkdir();
        fakeVideosAlbum.mkdir();
        fakeAudiosAlbum.mkdir();
    }

    /**
     * The order is required because mkdir does not create parents: the root and ".files" must
     * exist before the six media folders. A failed mkdir is not reported, so later steps simply
     * find nothing.
     */
    public void ensureDirs(){
        File vault = new File(vaultRoot);
        File files = new File(filesDir);
        File images = new File(imagesDir);
        File videos = new File(videosDir);
        File audios = new File(audiosDir);

        File fakeImages = new File(fakeImagesDir);
        File fakeVideos = new File(fakeVideosDir);
        File fakeAudios = new File(fakeAudiosDir);

        if(!vault.exists())vault.mkdir();
        if(!files.exists())files.mkdir();
        if(!images.exists())images.mkdir();
        if(!videos.exists())videos.mkdir();
        if(!audios.exists())audios.mkdir();
        if(!fakeImages.exists())fakeImages.mkdir();
        if(!fakeVideos.exists())fakeVideos.mkdir();
        if(!fakeAudios.exists())fakeAudios.mkdir();

    }

    public String getAudiosDir() {
        return audiosDir;
    }

    public String getFakeAudiosDir() {
        return fakeAudiosDir;
    }

    public String getFakeImagesDir() {
        return fakeImagesDir;
    }

    public String getFakeVideosDir() {
        return fakeVideosDir;
    }

    public String getImagesDir() {
        return imagesDir;
    }

    public String getVideosDir() {
        return videosDir;
    }
    // Copies the data of the old storage location into the vault root, if present
    public void migrateOldData(){
        // Migration happens only when this older folder exists; otherwise the method does nothing.
        String oldStoragePath = Environment.getExternalStorageDirectory().toString()+"/Android/data/com.flashlightgalleryvault";
        File old = new File(oldStoragePath);
        if(old.exists()){
            File newStorage = new File(Environment.getExternalStorageDirectory().toString()+"/.cil_flashlvault");
            try {
                // copyDirectory merges into the vault root, creating it if needed. Files present
                // in both places are overwritten by the old copy, and the old folder is left in
                // place, so every call while it exists copies again.
                org.apache.commons.io.FileUtils.copyDirectory(old,newStorage);
            } catch (IOException e) {
                // An I/O failure is only printed, and any files copied before the failure stay in
                // the vault.
                e.printStackTrace();
            }
        }
    }

    // Appends ".lock" to every file inside the albums that does not have it yet
    public void lockAllFiles(){
        // The same pass runs independently for the six media folders, so a missing folder skips
        // only its own pass. Nothing is returned and no count is kept.
        File images = new File(imagesDir);
        if(images.exists()){
            File[] albums = images.listFiles();
            if(albums!=null && albums.length>0){
                for(File album : albums){
                    // Top-level entries that are plain files give a null listing and are skipped.
                    // Every entry inside an album, folder or file, is a rename candidate.
                    File[] files = album.listFiles();
                    if(files!=null && files.length>0){
                        for(File file : files){
                            String parent = file.getParent();
                            String name = file.getName();
                            // A name is renamed unless it already ends in ".lock", compared
                            // ignoring case. For example, "a.jpg" becomes "a.jpg.lock", "x.LOCK"
                            // is kept, and "a.b", being shorter than 5 characters, is always
                            // renamed. Because of this check, running the method twice adds
                            // nothing further.
                            if((name.length()<5) || !name.substring(name.length()-5).equalsIgnoreCase(".lock")){
                                File newName = new File(parent,name+".lock");
                                // The result of renameTo is ignored; a failed rename leaves the
                                // old name, and the next run tries again.
                                file.renameTo(newName);
                            }
                        }
                    }
                }
            }
        }

        // Same pass for real videos, with the same suffix rule and the same handling of null
        // listings.
        File videos = new File(videosDir);
        if(videos.exists()){
            File[] albums = videos.listFiles();
            if(albums!=null && albums.length>0){
                for(File album : albums){
                    File[] files = album.listFiles();
                    if(files!=null && files.length>0){
                        for(File file : files){
                            String parent = file.getParent();
                            String name = file.getName();
                            if((name.length()<5) || !name.substring(name.length()-5).equalsIgnoreCase(".lock")){
                                File newName = new File(parent,name+".lock");
                                file.renameTo(newName);
                            }
                        }
                    }
                }
            }
        }
        // Same pass for real audios.
        File audios = new File(audiosDir);
        if(audios.exists()){
            File[] albums = audios.listFiles();
            if(albums!=null && albums.length>0){
                for(File album : albums){
                    File[] files = album.listFiles();
                    if(files!=null && files.length>0){
                        for(File file : files){
                            String parent = file.getParent();
                            String name = file.getName();
                            if((name.length()<5) || !name.substring(name.length()-5).equalsIgnoreCase(".lock")){
                                File newName = new File(parent,name+".lock");
                                file.renameTo(newName);
                            }
                        }
                    }
                }
            }
        }
        // Fake media folders get the same treatment, starting with fake images.
        File fakeImages = new File(fakeImagesDir);
        if(fakeImages.exists()){
            File[] albums = fakeImages.listFiles();
            if(albums!=null && albums.length>0){
                for(File album : albums){
                    File[] files = album.listFiles();
                    if(files!=null && files.length>0){
                        for(File file : files){
                            String parent = file.getParent();
                            String name = file.getName();
                            if((name.length()<5) || !name.substring(name.length()-5).equalsIgnoreCase(".lock")){
                                File newName = new File(parent,name+".lock");
                                file.renameTo(newName);
                            }
                        }
                    }
                }
            }
        }
        // Same pass for fake videos.
        File fakeVideos = new File(fakeVideosDir);
        if(fakeVideos.exists()){
            File[] albums = fakeVideos.listFiles();
            if(albums!=null && albums.length>0){
                for(File album : albums){
                    File[] files = album.listFiles();
                    if(files!=null && files.length>0){
                        for(File file : files){
                            String parent = file.getParent();
                            String name = file.getName();
                            if((name.length()<5) || !name.substring(name.length()-5).equalsIgnoreCase(".lock")){
                                File newName = new File(parent,name+".lock");
                                file.renameTo(newName);
                            }
                        }
                    }
                }
            }
        }
        // Last pass, for fake audios; when it finishes, every album entry in all six folders ends
        // in ".lock" unless its rename failed.
        File fakeAudios = new File(fakeAudiosDir);
        if(fakeAudios.exists()){
            File[] albums = fakeAudios.listFiles();
            if(albums!=null && albums.length>0){
                for(File album : albums){
                    File[] files = album.listFiles();
                    if(files!=null && files.length>0){
                        for(File file : files){
                            String parent = file.getParent();
                            String name = file.getName();
                            if((name.length()<5) || !name.substring(name.length()-5).equalsIgnoreCase(".lock")){
                                File newName = new File(parent,name+".lock");
                                file.renameTo(newName);
                            }
                        }
                    }
                }
            }
        }
    }
}
