/*
 * Stores and loads one Java-serialized object per named file in the app's private files directory,
 * and deletes such files. Errors are printed, not thrown, and a failed read returns null.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeOBJ {
    public static Object readObjectFromMemory(Context ctx, String filename){
        Object oReturn = null;
        // Null is also returned when the file is missing or its contents do not deserialize.
        try (FileInputStream fIn = ctx.openFileInput(filename)) {
            ObjectInputStream oIn = new ObjectInputStream(fIn);
            oReturn = oIn.readObject();
            oIn.close();
        }catch(Exception e){
             e.printStackTrace();
             return null;
        }
        return oReturn;
    }
    public static void deleteObjectFromMemory(Activity activity, String filename){
        try{
            File f = new File(activity.getFilesDir(), filename);
            f.delete();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void writeObjectToMemory(Context ctx, String filename, Object o){
        // MODE_PRIVATE replaces any existing file of that name, so each write keeps only the
        // latest object.
        try (FileOutputStream fOut = ctx.openFileOutput(filename, Context.MODE_PRIVATE)) {
            ObjectOutputStream oOut = new ObjectOutputStream(fOut);
            oOut.writeObject(o);
            oOut.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
