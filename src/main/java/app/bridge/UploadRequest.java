package app.bridge;

import java.io.File;

/**
 * A file to upload as a multipart request, with the name and user id sent beside it.
 */
public class UploadRequest {
    private String fileName;
    private File file;
    private String name;
    private String userId;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
