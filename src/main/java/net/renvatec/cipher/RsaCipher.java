package net.renvatec.cipher;

import com.wellara.conn.core.crypto.RsaKey;

public interface RsaCipher
{
    //set the rsa key
    void setRsaKey( RsaKey key );

    RsaKey getRsaKey();

    //use rsa encrypt
    byte[] encrypt( byte[] data );
}
