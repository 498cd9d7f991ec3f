package com.evrara.models;

/**
 * The user's online connects (Student.php, type OnlineConnects).
 */
public class OnlineConnectsResponse extends IdNameListResponse {
}
