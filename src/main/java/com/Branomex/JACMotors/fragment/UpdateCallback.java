/*
 * Declares one callback, startProgress, which takes a Model and an int id.
 */
package com.Branomex.JACMotors.fragment;

import com.Branomex.JACMotors.vo.Model;

public interface UpdateCallback {
	void startProgress(Model model, int id);

}
