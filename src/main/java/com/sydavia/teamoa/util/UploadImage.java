/*
 * Uploads images to a server as a multipart/form-data POST, and deletes uploaded photos by id.
 * Callers wrap a bitmap or file in an ImageItem; post writes one file part per existing item, one
 * part per form parameter and the closing delimiter into an in-memory buffer, sends it over
 * HttpURLConnection and returns the response text. The uploadImageSync overloads add the token,
 * usage and user fields and pass the response to an optional dispatcher. uploadImage runs them on
 * a new thread and turns a thrown RuntimeException into a failure JSON string, while deleteImage
 * sends a Gson-serialized id list through HttpPostUtil.
 */
package com.sydavia.teamoa.util;

import android.graphics.Bitmap;

import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UploadImage {
    String multipart_form_data = "multipart/form-data";
    String twoHyphens = "--";
    /**
     * The same boundary value goes into the Content-Type header in post and into every part
     * delimiter, so the server can split the body only while both uses match.
     */
    String boundary = "****************fD4fH3gL0hK7aI6";
    // 换行符号 (multipart lines end in CRLF whatever the platform's own separator)
    String lineEnd = "\r\n";

    /**
     * Its public fields form the JSON body that deleteImage serializes with Gson.
     */
    public static class PhotoDeleteRequset {
        public String EchoToken = "";
        public ArrayList<String> PhotoList = new ArrayList<String>();
    }

    /**
     * One upload source, taken in the order mData, then mBmp, then mFile; only the first non-null
     * one is sent.
     */
    public class ImageItem {
        File mFile = null;
        Bitmap mBmp = null;
        byte[] mData = null;
        String mFileName = "";

        public boolean IsExist() {
            if (mData != null) {
                return true;
            }

            if (mBmp != null) {
                return true;
            }

            // Only reached when both in-memory sources are null, so an item made from a path is
            // sent only if that path exists on disk.
            if (mFile.isFile() || mFile.exists()) {
                return true;
            }

            return false;
        }

        /**
         * A non-empty mFileName wins over the file's own name; if both are missing the result is
         * null, which string concatenation in addImageContent writes as the text null.
         */
        String GetName() {
            if (mFileName.length() > 0) return mFileName;

            if (mFile != null) {
                return mFile.getName();
            }

            return null;
        }

        /**
         * Returns the raw bytes, the bitmap compressed by ImageUtil, or the file contents; any
         * exception yields null instead of propagating.
         */
        public byte[] GetBuffer() {
            byte[] buffer = null;

            try {
                if (mData != null) {

                    buffer = mData;
                } else if (mBmp != null) {
                    ByteArrayOutputStream bos = ImageUtil.compress(mBmp);
                    buffer = bos.toByteArray();

                    bos.close();


                } else {
                    String _fullPath = mFile.getAbsolutePath();

                    FileInputStream fin = new FileInputStream(_fullPath);

                    // available() gives the byte count the stream reports as readable now, and one
                    // read() call fills the array of that size.
                    int length = fin.available();


                    buffer = new byte[length];
                    fin.read(buffer);


                    fin.close();
                }
            } catch (Exception ex) {
                return null;
            }

            return buffer;
        }

        /**
         * Drops the in-memory sources after they are written so the bitmap and array can be
         * collected; mFile is kept.
         */
        public void FreeBuffer() {
            if (mData != null) {
                mData = null;
            }

            if (mBmp != null) {
                mBmp = null;
            }
        }
    }

    /**
     * A null buffer throws inside the try and is only printed, so that part goes out with an empty
     * body and the request still continues.
     */
    private void writeFileData(ImageItem item, DataOutputStream output) {
        try {
            byte[] buffer = item.GetBuffer();


            output.write(buffer, 0, buffer.length);

            item.FreeBuffer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: "photo.jpg" gives "jpg"; "photo." and "photo" have no text after a dot, so the
     * whole name comes back unchanged.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Example: "photo.jpg" gives "photo", and "photo." also gives "photo"; a name with no dot is
     * returned unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Each item that exists becomes a part named file, so the server receives every image under
     * the same field name.
     */
    private void addImageContent(ImageItem[] files, DataOutputStream output) {

        for (ImageItem file : files) {
            if (!file.IsExist()) {
                continue;
            }

            StringBuilder split = new StringBuilder();
            split.append(twoHyphens + boundary + lineEnd);

            // GetName supplies the filename attribute; it is written into the header as is,
            // without escaping.
            split.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.GetName() + "\"" + lineEnd);
            split.append("Content-Type: application/octet-stream;" + lineEnd);
            split.append(lineEnd);
            try {
                // UTF-8, so a file name that is not ASCII reaches the server whole.
                output.write(split.toString().getBytes("UTF-8"));
                writeFileData(file, output);
                output.writeBytes(lineEnd);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * All fields are built into one string and written in a single call; writeBytes keeps only the
     * low byte of each char, unlike the UTF-8 header bytes in addImageContent.
     */
    private void addFormField(Set<Map.Entry<Object, Object>> params,
                              DataOutputStream output) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Object, Object> param : params) {
            sb.append(twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + lineEnd);
            sb.append(lineEnd);
            // Each value ends in CRLF, and the next boundary line (or the closing one in post)
            // follows it directly.
            sb.append(param.getValue() + lineEnd);
        }
        try {
            output.writeBytes(sb.toString());

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 上传服务器
     */
    public String post(String actionUrl, Set<Map.Entry<Object, Object>> params,
                       ImageItem[] files) {
        HttpURLConnection conn = null;
        DataOutputStream output = null;
        BufferedReader input = null;

        try {
            // 连接
            URL url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 120000 ms is two minutes, and it limits only the connection step.
            conn.setConnectTimeout(120000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", multipart_form_data + "; boundary=" + boundary);
            conn.connect();

            // 传输
            ByteArrayOutputStream bBuffer = new ByteArrayOutputStream();
            // The whole body is built here first, so every image is held in memory at once before
            // any byte reaches the socket.
            DataOutputStream buffer = new DataOutputStream(bBuffer);
            output = new DataOutputStream(conn.getOutputStream());

            // 为图片内容
            addImageContent(files, buffer);

            // 设置参数
            addFormField(params, buffer);

            // 结束分隔符
            buffer.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // The body must end with the boundary plus two trailing hyphens, written just above,
            // or the server cannot tell that the last part has ended.
            byte[] bBufferArray = bBuffer.toByteArray();

            output.write(bBufferArray, 0, bBufferArray.length);
            output.flush();
            buffer.close();


            // Any status other than 200 becomes a RuntimeException naming the URL, before the
            // response body is read.
            if (conn.getResponseCode() != 200) {
                throw new RuntimeException("请求‘" + actionUrl + "’失败！");
            }

            // 读取返回数据
            StringBuilder strBuf = new StringBuilder();
            input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // readLine removes line endings, so each line gets CRLF appended, and the result also
            // ends with CRLF.
            while ((line = input.readLine()) != null) {
                strBuf.append(line + lineEnd);
            }
            return strBuf.toString();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Streams are closed and the connection released on success and on failure alike; an
            // IOException during close becomes a RuntimeException.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Sends every entry of one fixed directory as a file item, with a fixed token and Head=false,
     * and prints the response.
     */
    public String testUpload() {
        String actionUrl = "http://192.168.1.100:46106/v1/upload.ashx";

        Set<Map.Entry<Object, Object>> params = new HashSet<Map.Entry<Object, Object>>();
        params.add(new AbstractMap.SimpleEntry<Object, Object>("EchoToken", "YOUR_ECHO_TOKEN"));
        params.add(new AbstractMap.SimpleEntry<Object, Object>("Head", "false"));


        File _imgDir = new File("/storage/sdcard1/DCIM/test/");

        File[] files = _imgDir.listFiles();
        ImageItem[] _items = new ImageItem[files.length];
        for (int i = 0; i < files.length; i++) {
            _items[i] = new ImageItem();
            _items[i].mFile = files[i];
        }

        UploadImage _img = new UploadImage();
        String _result = _img.post(actionUrl, params, _items);
        System.out.println("返回结果：" + _result);
        return _result;
    }

    /**
     * Runs on the calling thread and blocks until the server answers; an HTTP or I/O failure
     * propagates as a RuntimeException.
     */
    public String uploadImageSync(Bitmap _bmp, String _Name, String _UserID, String usage, String EchoToken, IDispatcher _dispatcher) {
        String actionUrl = SysCfg.UPLOAD_URL;


        Set<Map.Entry<Object, Object>> params = new HashSet<Map.Entry<Object, Object>>();


        params.add(new AbstractMap.SimpleEntry<Object, Object>("EchoToken", EchoToken));
        params.add(new AbstractMap.SimpleEntry<Object, Object>("Usage", usage));
        params.add(new AbstractMap.SimpleEntry<Object, Object>("UserID", _UserID));


        ImageItem[] _items = new ImageItem[1];
        _items[0] = new ImageItem();
        _items[0].mBmp = _bmp;
        _items[0].mFileName = _Name;

        String _result = post(actionUrl, params, _items);


        // The dispatcher gets the raw response string, the same value that is returned.
        if (_dispatcher != null)
            _dispatcher.Invoke(_result);

        return _result;
    }

    /**
     * Returns at once; the result or the failure string reaches the caller only through the
     * dispatcher, invoked on the new thread.
     */
    public void uploadImage(final Bitmap _bmp, final String _Name, final String _UserID,
                            final String usage,
                            final String EchoToken, final IDispatcher _dispatcher) {

        Thread _postThread = new Thread() {
            public void run() {
                try {
                    uploadImageSync(_bmp, _Name, _UserID, usage, EchoToken, _dispatcher);
                } catch (RuntimeException _ex) {
                    // A refused or failed upload reaches the caller as a failed result.
                    if (_dispatcher != null)
                        _dispatcher.Invoke("{result:-100 , msg=\"上传失败\"}");
                }
            }
        };

        _postThread.start();
    }

    /**
     * Same request as the bitmap overload, but the item carries the file and keeps its own name.
     */
    public String uploadImageSync(String _bmpFile, String _UserID, String usage, String EchoToken, IDispatcher _dispatcher) {
        File _file = new File(_bmpFile);

        // This error string is returned, not passed to the dispatcher, so the async uploadImage
        // gives no callback when the file is missing.
        if (!_file.exists()) {
            return "{result:-100 , msg=\"上传失败 文件不存在\"}";
        }
        String actionUrl = SysCfg.UPLOAD_URL;


        Set<Map.Entry<Object, Object>> params = new HashSet<Map.Entry<Object, Object>>();


        params.add(new AbstractMap.SimpleEntry<Object, Object>("EchoToken", EchoToken));
        params.add(new AbstractMap.SimpleEntry<Object, Object>("Usage", usage));
        params.add(new AbstractMap.SimpleEntry<Object, Object>("UserID", _UserID));


        ImageItem[] _items = new ImageItem[1];
        _items[0] = new ImageItem();
        _items[0].mFile = _file;

        String _result = post(actionUrl, params, _items);


        if (_dispatcher != null)
            _dispatcher.Invoke(_result);

        return _result;
    }

    public void uploadImage(final String _bmpFile, final String _UserID,
                            final String usage,
                            final String EchoToken, final IDispatcher _dispatcher) {

        Thread _postThread = new Thread() {
            public void run() {
                try {
                    uploadImageSync(_bmpFile, _UserID, usage, EchoToken, _dispatcher);
                } catch (RuntimeException _ex) {
                    // A refused or failed upload reaches the caller as a failed result.
                    if (_dispatcher != null)
                        _dispatcher.Invoke("{result:-100 , msg=\"上传失败\"}");
                }
            }
        };

        _postThread.start();
    }

    /**
     * The ids are sent as PhotoList together with the token; the outcome reaches the caller only
     * as a boolean through the dispatcher.
     */
    public void deleteImage(ArrayList<String> _photoIds, String EchoToken, final IDispatcher _dispatcher) {
        PhotoDeleteRequset _request = new PhotoDeleteRequset();

        _request.EchoToken = EchoToken;
        _request.PhotoList = _photoIds;

        Gson _gson = DataHelper.GetDeserializeGson();
        String _param = _gson.toJson(_request);

        HttpPostUtil.Instance.Invoke("deletePhotos", _param, new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {
                String _jsonResult = (String) _arg;
                DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_jsonResult);
                // A result code of 0 from CheckHttpResult counts as success; every other code
                // reports false.
                if (_error.result == 0) {
                    if (_dispatcher != null)
                        _dispatcher.Invoke(true);
                } else {
                    if (_dispatcher != null)
                        _dispatcher.Invoke(false);
                }
            }
        });
    }
}
