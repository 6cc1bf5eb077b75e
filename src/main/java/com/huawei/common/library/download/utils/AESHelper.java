/*
 * Encrypts and decrypts whole files with AES, using one key taken from a constant, through
 * javax.crypto cipher streams. encrypt reads a plain file and writes the ciphertext to a second
 * path. decrypt decrypts a file into a temporary sibling and then renames that copy over the
 * source. decryptInputStream returns a decrypting stream for reading without writing anything. All
 * three build the key and Cipher the same way, so reading a file back depends on the key and the
 * transformation string staying unchanged between encryption and decryption.
 */
package com.huawei.common.library.download.utils;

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

public class AESHelper {

    //16个字节
    private static final String AES_KEY = "YOUR_16_BYTE_KEY";

    /**
     * 加密
     */
    public static void encrypt(String in, String out) throws IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException {
        // Both files are opened before the cipher is set up, so out is already created or
        // truncated when a cipher error occurs; the catch below removes it.
        try (FileInputStream inputStream = new FileInputStream(in);
             FileOutputStream outputStream = new FileOutputStream(out)) {
            SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);//加密模式
            // Data must be written through cipherOutputStream, not outputStream, to be encrypted.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            // The buffer size only sets the chunk size per read and does not change the output.
            byte[] cache = new byte[8];
            int nRead = 0;
            while ((nRead = inputStream.read(cache)) != -1) {
                cipherOutputStream.write(cache, 0, nRead);
            }

            cipherOutputStream.flush();
            // close() finalises the cipher and writes the last padded block, so the output is
            // incomplete without it; it also closes outputStream, which try-with-resources then
            // closes again.
            cipherOutputStream.close();
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            // A failed run removes the partial output before rethrowing, so no half-written
            // ciphertext is left at out.
            new File(out).delete();
            throw e;
        }
    }

    /**
     * 解密
     *
     * @param in  加密文件
     */
    public static void decrypt(String in) throws IOException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException {
        //先解密到临时文件，避免读取前截断原文件
        String out = in + ".tmp";
        //文件输入输出流
        try (FileInputStream inputStream = new FileInputStream(in);
             FileOutputStream outputStream = new FileOutputStream(out)) {
            //构造密钥
            SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            //同样的方式构造Cipher
            Cipher cipher = Cipher.getInstance("AES");
            //构造解密流
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Reads return plaintext; the final block is decrypted and its padding removed when
            // the file reaches its end.
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
            byte[] cache = new byte[8];
            int nRead = 0;
            while ((nRead = cipherInputStream.read(cache)) != -1) {
                outputStream.write(cache, 0, nRead);
            }
            outputStream.flush();
            cipherInputStream.close();
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            // On failure only the temporary copy is removed and the original encrypted file stays
            // as it was; the rename below runs only after decryption has succeeded.
            new File(out).delete();
            throw e;
        }
        //用解密结果替换原文件
        new File(out).renameTo(new File(in));
    }


    /**
     * 解密流
     */
    public static CipherInputStream decryptInputStream(String in) {
        // On success the caller owns the returned stream and must close it, which also closes the
        // file; on a missing file or a cipher setup error the stack trace is printed and null is
        // returned.
        try {
            FileInputStream inputStream = new FileInputStream(in);
            //构造密钥
            SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            //同样的方式构造Cipher
            Cipher cipher = Cipher.getInstance("AES");
            //构造解密流
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
            return cipherInputStream;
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
