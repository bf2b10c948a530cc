package com.callalin.core.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public class NXByteUtil {
    public static String bytesToHexString( byte[] source ) {
        StringBuilder ret = new StringBuilder( "" );

        if ( source == null) {
            return null;
        }

        for (int i = 0; i < source.length; i++) {
            ret.append( String.format( Locale.ENGLISH,"%02X", source[i] ) );
        }

        return ret.toString();
    }

    public static byte[] hexStringToBytes( String source ) {
        int length = source.length() / 2;

        byte[] dest = new byte[ length ];

        for ( int i = 0, j = 0; i < source.length(); j++ ) {
            dest[j] = (byte) ( Character.digit( source.charAt( i++ ), 16 ) << 4 );
            dest[j] += ( (byte) Character.digit( source.charAt( i++ ), 16 ) );
        }

        return dest;
    }

    public static byte[] charArrayToBytes( char[] chars ) {
        CharBuffer charBuffer 		= CharBuffer.wrap( chars );
        ByteBuffer byteBuffer		= Charset.forName( "UTF-8" ).encode( charBuffer );
        byte[] bytes 				= Arrays.copyOfRange( byteBuffer.array(), byteBuffer.position(), byteBuffer.limit() );

        Arrays.fill( charBuffer.array(), '\u0000' ); 	// clear sensitive data
        Arrays.fill(byteBuffer.array(), (byte) 0); 		// clear sensitive data
        return bytes;
    }

    public static byte[] replace( byte[] source, byte[] olds, byte[] news ) {
        byte[] resultByteArray;

        if ( isEmptyBytes( source ) || isEmptyBytes( olds ) || isEmptyBytes( news ) ) {
            resultByteArray = new byte[0];
            return resultByteArray;
        }

        int lastIdx;
        byte[] tmp;

        int resultByteArrayLength = source.length + news.length - olds.length;
        resultByteArray = new byte[resultByteArrayLength];

        for ( int sourceIdx = 0; sourceIdx < source.length; sourceIdx++ ) {
            lastIdx 	= sourceIdx + olds.length;

            if ( source[ sourceIdx ] == olds[0] && lastIdx <= source.length ) {
                tmp 	= Arrays.copyOfRange( source, sourceIdx, olds.length + sourceIdx );

                if ( Arrays.toString( olds ).equals( Arrays.toString( tmp ) ) ) {
                    System.arraycopy( source, 0, resultByteArray, 0, sourceIdx );
                    System.arraycopy( news, 0, resultByteArray, sourceIdx, news.length );
                    System.arraycopy( source, lastIdx, resultByteArray, news.length + sourceIdx, source.length - lastIdx );
                    Arrays.fill( tmp, (byte) 0 );

                    return resultByteArray;
                }
            }
        }

        return resultByteArray;
    }

    public static boolean isEmptyBytes( byte[] bytes ) {
        return bytes == null || bytes.length == 0;
    }
}
