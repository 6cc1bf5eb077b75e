/*
 * Plain Serializable data holder with five public fields and no behaviour.
 */
package com.ralmeren.model.data;

import java.io.Serializable;

public class ProfileModel implements Serializable{
  public Long id;
  public String username;
  public String name;
  public String email;
  public String course_enrollments;
}
