/*
 * Encrypts and decrypts whole files with AES using one key held in the class: encrypt streams a
 * source file into a new target file, decrypt replaces an encrypted file with its plaintext
 * through a sibling .tmp file, and decryptInputStream returns a stream that decrypts as the caller
 * reads. All three build the key and cipher the same way, so output of encrypt can be read back by
 * either decrypt path only while that shared setup stays identical.
 */
package com.ralmeren.module.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES128加密库
 */
public class AESHelper {
    /**
     * The key bytes come from getBytes() in the default charset, and AES accepts only 16, 24 or 32
     * bytes; any other length makes cipher.init throw InvalidKeyException.
     */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * 加密
     */
    public static void encrypt(String sourceFile, String targetFile) throws IOException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        FileInputStream fis = new FileInputStream(sourceFile);
        FileOutputStream fos = new FileOutputStream(targetFile);

        SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(fos, cipher);

        byte[] buffer = new byte[8];

        int len;
        while ((len = fis.read(buffer)) != -1) {
            cipherOutputStream.write(buffer, 0, len);
        }

        // Closing the cipher stream runs the final cipher step, which writes any padding block,
        // and also closes fos. Flush alone does not finish the output.
        cipherOutputStream.flush();
        cipherOutputStream.close();
        fis.close();
    }

    /**
     * 解密
     */
    public static void decrypt(String encryptFile) throws IOException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        FileInputStream fis = new FileInputStream(encryptFile);
        // Plaintext goes to encryptFile.tmp first. The original is then deleted and the temp file
        // renamed onto its name, and IOException is raised if either step fails.
        FileOutputStream fos = new FileOutputStream(encryptFile + ".tmp");

        SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);

        byte[] buffer = new byte[8];

        int len;
        while ((len = cipherInputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }

        fos.flush();
        fos.close();
        cipherInputStream.close();

        File target = new File(encryptFile);
        if (!target.delete() || !new File(encryptFile + ".tmp").renameTo(target)) {
            throw new IOException("Cannot replace " + encryptFile);
        }
    }


    /**
     * Returns an unread stream that decrypts lazily, which the caller must close. Each caught
     * setup failure is printed and gives null.
     */
    public static CipherInputStream decryptInputStream(String encryptFile) {
        try {
            FileInputStream fis = new FileInputStream(encryptFile);
            SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new CipherInputStream(fis, cipher);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }
}
