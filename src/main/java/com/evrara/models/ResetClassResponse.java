package com.evrara.models;

/**
 * Reply to resetting (re-allowing) an online class.
 */
public class ResetClassResponse extends BaseResponse {
}
