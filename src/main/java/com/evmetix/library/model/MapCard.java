package com.evmetix.library.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 同一卡类型的卡片集合及其默认卡
 */
public class MapCard implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cardType;
	private ArrayList<Card> cards = new ArrayList<Card>();
	private String defaultId;

	public MapCard(String cardType) {
		this.cardType = cardType;
	}

	public void addCard(Card card) {
		updataCard(card);
	}

	/** 按卡号替换已有卡片，没有则加入 */
	public void updataCard(Card card) {
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).getId() != null && cards.get(i).getId().equals(card.getId())) {
				cards.set(i, card);
				return;
			}
		}
		cards.add(card);
	}

	public void setDefault(Card card) {
		defaultId = card.getId();
	}

	public Card getDefault() {
		for (Card card : cards) {
			if (card.getId() != null && card.getId().equals(defaultId))
				return card;
		}
		return null;
	}

	public Card getCard(Card card) {
		for (Card c : cards) {
			if (c.getId() != null && c.getId().equals(card.getId()))
				return c;
		}
		return null;
	}

	/** @param card 调用方只传null：返回全部卡片 */
	public ArrayList<Card> getCardList(Card card) {
		return new ArrayList<Card>(cards);
	}
}
