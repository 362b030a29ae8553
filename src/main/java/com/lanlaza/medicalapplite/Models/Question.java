/*
 * Holds one survey question with its answer and result fields, shaped for Gson. Every one of the
 * ten fields carries @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation still
 * reads and writes all of them. Under Gson's default naming, the JSON keys are the field names
 * exactly as written, such as Question_Label.
 */
package com.lanlaza.medicalapplite.Models;

import com.google.gson.annotations.Expose;

public class Question {
    /**
     * The field name is its JSON key, so renaming a field changes that key. Each name must match
     * the data letter for letter, including the plural Questions_ in Questions_Type_Choices.
     */
    @Expose
    private String Question_Label = null;
    /**
     * An int rather than an Integer: when the JSON has no such key, the field keeps its
     * initializer's 0, so 0 cannot be told apart from an absent value.
     */
    @Expose
    private int Question_Type_Id = 0;
    @Expose
    private String Questions_Type_Choices = null;
    @Expose
    private String Question_Type_Format = null;
    @Expose
    private int Question_ID = 0;
    @Expose
    private String Question_Type_Name = null;
    /**
     * The reply fields start null. Gson by default omits null fields when it writes JSON, so a
     * question with no reply is written without these keys.
     */
    @Expose
    private String Reply_Choices_Selection = null;
    @Expose
    private String Reply_Text_Answer = null;
    /**
     * Results are stored as text rather than numbers, so any arithmetic on them requires parsing
     * first.
     */
    @Expose
    private String Survey_Result = null;
    @Expose
    private String Survey_Result_Total = null;

    public void setQuestion_Label(String Question_Label)
    {
        this.Question_Label = Question_Label;
    }

    public String getQuestion_Label()
    {
        return Question_Label;
    }

    public void setQuestion_Type_Id(int Question_Type_Id)
    {
        this.Question_Type_Id = Question_Type_Id;
    }

    public int getQuestion_Type_Id()
    {
        return Question_Type_Id;
    }

    public void setQuestions_Type_Choices(String Questions_Type_Choices)
    {
        this.Questions_Type_Choices = Questions_Type_Choices;
    }

    public String getQuestions_Type_Choices()
    {
        return Questions_Type_Choices;
    }

    public void setQuestion_Type_Format(String Question_Type_Format)
    {
        this.Question_Type_Format = Question_Type_Format;
    }

    public String getQuestion_Type_Format()
    {
        return Question_Type_Format;
    }

    /**
     * Stores the id as given; nothing here checks that it is positive or unique.
     */
    public void setQuestion_ID(int Question_ID)
    {
        this.Question_ID = Question_ID;
    }

    public int getQuestion_ID()
    {
        return Question_ID;
    }
    public void setQuestion_Type_Name(String Question_Type_Name)
    {
        this.Question_Type_Name = Question_Type_Name;
    }

    public String getQuestion_Type_Name()
    {
        return Question_Type_Name;
    }

    public void setReply_Choices_Selection(String Reply_Choices_Selection)
    {
        this.Reply_Choices_Selection = Reply_Choices_Selection;
    }

    public String getReply_Choices_Selection()
    {
        return Reply_Choices_Selection;
    }

    public void setReply_Text_Answer(String Reply_Text_Answer)
    {
        this.Reply_Text_Answer = Reply_Text_Answer;
    }

    public String getReply_Text_Answer()
    {
        return Reply_Text_Answer;
    }

    public void setSurvey_Result(String Survey_Result)
    {
        this.Survey_Result = Survey_Result;
    }

    public String getSurvey_Result()
    {
        return Survey_Result;
    }

    public void setSurvey_Result_Total(String Survey_Result_Total)
    {
        this.Survey_Result_Total = Survey_Result_Total;
    }

    public String getSurvey_Result_Total()
    {
        return Survey_Result_Total;
    }

}
