package storage;

import com.bravano.vvportal.BaseApplication;

import java.io.File;

public class FileDirs {

    /** The AR SDK's working folder in the app's private files. */
    public static File getArDir() {
        File dir = new File(BaseApplication.instance.getFilesDir(), "ar");
        dir.mkdirs();
        return dir;
    }
}
