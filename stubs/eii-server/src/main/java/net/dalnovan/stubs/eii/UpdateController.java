/*
 * Stand-in for the update server Edge II asks for update.json, written from the client's calls
 * (client/update/TaskGetUpdateCandidate, TaskDirectDownload, iws/app/UpdateSettings.getVariant).
 */
package net.dalnovan.stubs.eii;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jakarta.servlet.http.HttpServletRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * {updates:[{version, type, changes, changes_en_US, <variant>:{location, sha256}}]} with a block
 * for every variant the client can compute ("edge" + Mac/Win/Linux + Arm64/64/32), all pointing at
 * one generated file under /download/.
 */
@RestController
public class UpdateController {
    private static final String[] VARIANTS = {"edgeLinux64", "edgeLinux32", "edgeWin64", "edgeWin32", "edgeMac64", "edgeMacArm64", "edgeMac32"};
    private final String mVersion;
    private final String mType;
    private final String mFile;
    private final byte[] mContent;

    public UpdateController(Environment env) {
        mVersion = env.getProperty("update-version", "9.9.9.9");
        mType = env.getProperty("update-type", "release");
        mFile = "EdgeII-update-" + mVersion + ".txt";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2048; i++) {
            sb.append("Stand-in Edge II update package ").append(mVersion).append(", line ").append(i).append('\n');
        }
        mContent = sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @GetMapping("/update.json")
    public ResponseEntity<String> manifest(HttpServletRequest request) {
        String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        JsonObject file = new JsonObject();
        file.addProperty("location", base + "/download/" + mFile);
        file.addProperty("sha256", sha256(mContent));
        JsonObject update = new JsonObject();
        update.addProperty("version", mVersion);
        update.addProperty("type", mType);
        JsonArray changes = new JsonArray();
        changes.add("Stand-in update " + mVersion + " served by the EII stand-in.");
        update.add("changes", changes);
        update.add("changes_en_US", changes);
        for (String v : VARIANTS) {
            update.add(v, file);
        }
        JsonArray updates = new JsonArray();
        updates.add(update);
        JsonObject root = new JsonObject();
        root.add("updates", updates);
        return OAuthController.json(HttpStatus.OK, root.toString());
    }

    @GetMapping("/download/{name}")
    public ResponseEntity<byte[]> download(@PathVariable String name) {
        if (!mFile.equals(name)) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        }
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + mFile + "\"").body(mContent);
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
