package com.Branomex.JACMotors.vo;

/**
 * The item whose progress UpdateCallback.startProgress reports.
 */
public class Model {
}
