/*
 * Holds the shared-preference file name and key strings used with SpUtils. MediationManager reads
 * the file name and the splash record key, an int counter that starts at 1 and stops rising at the
 * cloud splash threshold.
 */
package org.galvalor.stark.game.core;

public class SharePrefContent {

    public static final String AD_GAME_RELOAD_PER_BATCH_INCLUDE_TIMES = "a_g_r_p_b_i_t";
    public static final String AD_GAME_RELOAD_BATCH_TIMES = "a_g_r_b_t";
    public static final String AD_GAME_TODAY_24_TIMESTAMP = "g_d_m_r_a_r_t_t_r_t_24_t";

    public static final String AD_GAME_FILE_NAME = "game_d_file";
    public static final String AD_GAME_SPLASH_USER_INTER_GAME_RECORD = "a_g_s_u_i_g_r";
    public static final String AD_GAME_INTERSTITIAL_IMPRESS_INTERVAL_TIME_RECORD = "a_g_i_i_i_t_r";
    public static final String AD_GAME_BANNER_LOAD_INTERVAL_TIME_RECORD = "a_g_b_l_i_t_r";

}
