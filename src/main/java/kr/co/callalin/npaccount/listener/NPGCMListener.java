package kr.co.callalin.npaccount.listener;

/**
 * The answer of the push start: 0 when a token is there or being made, 1 when Google Play services
 * and its store are missing, else Google Play services' availability code.
 */
public interface NPGCMListener {
    void onResult(int resultCode);
}
