package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A photo (type 1) or video (type 0) taken on the scan screen, by its file path. */
@Entity(tableName = "scan_history")
public class ScanHistory {

    public int type;
    @PrimaryKey
    @NonNull
    public String id;
    public long time;
    public int flag;

    public ScanHistory(int type, @NonNull String id, long time, int flag) {
        this.type = type;
        this.id = id;
        this.time = time;
        this.flag = flag;
    }
}
