package com.evrara.models;

/**
 * Reply to an action on a concern (marking it not resolved, adding a comment).
 */
public class ConcernActionResponse extends BaseResponse {
}
