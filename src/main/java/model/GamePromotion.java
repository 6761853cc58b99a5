package model;

/**
 * A game promotion as the server sends it. No part of it is read.
 */
public class GamePromotion {
}
