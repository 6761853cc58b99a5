package model;

/**
 * An option as the server sends it. No part of it is read.
 */
public class Option {
}
