/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.vo.BasicResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * OtherApiService (feedback) and the image host: POST /upload/image.do keeps the multipart field
 * "file" in memory and answers {"code":200,"url":"<base>/image/<id>.jpg"}; GET /image/<id>.jpg
 * serves it, or a generated PNG for any other name (the seed's pictures), so image loaders always
 * get a real picture.
 */
public class OtherHandlers {
    private static final int GENERATED_SIZE = 96;

    public static void register(BackendServer server) {
        server.register("/feedback/add.do", req -> {
            String content = req.str("content");
            if (content == null) {
                throw ApiError.bad("请填写反馈内容");
            }
            req.store.feedbacks.add(Store.map("content", content, "contact", req.str("contact"),
                    "userId", req.userId, "time", new Date()));
            return new BasicResponse();
        });
        server.register("/upload/image.do", req -> {
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) {
                throw ApiError.bad("图片为空，请重新选择");
            }
            String id = "u" + req.store.nextId("image");
            req.store.images.put(id, file);
            return Store.map("code", 200, "url", req.baseUrl + "/image/" + id + ".jpg");
        });
        server.register("/image/{name}", req -> {
            String name = req.params.get("name");
            int dot = name.lastIndexOf('.');
            String id = dot > 0 ? name.substring(0, dot) : name;
            byte[] bytes = req.store.images.get(id);
            if (bytes == null) {
                return new Handler.Raw("image/png", generatedPng(id));
            }
            boolean png = bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
            return new Handler.Raw(png ? "image/png" : "image/jpeg", bytes);
        });
    }

    /** A square RGB PNG with two bands whose colours come from the name, so pictures differ. */
    static byte[] generatedPng(String name) {
        int h = name.hashCode();
        int[] top = {80 + (h & 0x7f), 80 + ((h >> 7) & 0x7f), 80 + ((h >> 14) & 0x7f)};
        int[] bottom = {top[0] / 2, top[1] / 2, top[2] / 2};
        int n = GENERATED_SIZE;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < n; y++) {
                z.write(0); // filter: none
                int[] c = y < n * 2 / 3 ? top : bottom;
                for (int x = 0; x < n; x++) {
                    z.write(c[0]);
                    z.write(c[1]);
                    z.write(c[2]);
                }
            }
            z.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(n);
            hd.writeInt(n);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter set, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
