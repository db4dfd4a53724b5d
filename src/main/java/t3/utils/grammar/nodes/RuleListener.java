/*
 * Callback contract for a tree walk over this grammar: a context such as ProgramContext tests for
 * this interface in its enterRule and exitRule and, when it matches, calls the enter or exit
 * method that takes its own class. Every method here is abstract, so an implementation must supply
 * all of them along with the inherited ParseTreeListener methods. Under ANTLR's ParseTreeWalker, a
 * node's enter call comes before any call for its children and its exit call comes after them.
 * State pushed in an enter method can therefore be popped in the matching exit method.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Told when a tree walk enters and leaves each rule context.
 */
public interface RuleListener extends ParseTreeListener {
  /**
   * Receives the ProgramContext node; in a RuleListener walk started at that node, enterProgram is
   * the first call of this interface and exitProgram the last, which makes this pair the place to
   * set up and finish per-walk state.
   */
  void enterProgram(ProgramContext ctx);

  void exitProgram(ProgramContext ctx);

  void enterImportDecl(ImportDeclContext ctx);

  void exitImportDecl(ImportDeclContext ctx);

  /**
   * Called once per ParameterContext; where parameter nodes sit inside a ParameterListContext,
   * their pairs all fall between enterParameterList and exitParameterList.
   */
  void enterParameter(ParameterContext ctx);

  void exitParameter(ParameterContext ctx);

  void enterParameterList(ParameterListContext ctx);

  void exitParameterList(ParameterListContext ctx);

  void enterValue(ValueContext ctx);

  void exitValue(ValueContext ctx);

  void enterFunctionDecl(FunctionDeclContext ctx);

  void exitFunctionDecl(FunctionDeclContext ctx);

  void enterClassDecl(ClassDeclContext ctx);

  void exitClassDecl(ClassDeclContext ctx);

  void enterClassBody(ClassBodyContext ctx);

  void exitClassBody(ClassBodyContext ctx);

  /**
   * MemberDeclContext and MethodDeclContext are separate classes, as are the field and constructor
   * declaration contexts, so a node triggers only the pair named after its own class.
   */
  void enterMemberDecl(MemberDeclContext ctx);

  void exitMemberDecl(MemberDeclContext ctx);

  void enterFieldDecl(FieldDeclContext ctx);

  void exitFieldDecl(FieldDeclContext ctx);

  void enterMethodDecl(MethodDeclContext ctx);

  void exitMethodDecl(MethodDeclContext ctx);

  void enterConstructorDecl(ConstructorDeclContext ctx);

  void exitConstructorDecl(ConstructorDeclContext ctx);

  void enterEnumDecl(EnumDeclContext ctx);

  void exitEnumDecl(EnumDeclContext ctx);

  void enterEnumConstant(EnumConstantContext ctx);

  void exitEnumConstant(EnumConstantContext ctx);

  void enterInterfaceDecl(InterfaceDeclContext ctx);

  void exitInterfaceDecl(InterfaceDeclContext ctx);

  void enterTypeParameters(TypeParametersContext ctx);

  void exitTypeParameters(TypeParametersContext ctx);

  void enterTypeParameter(TypeParameterContext ctx);

  void exitTypeParameter(TypeParameterContext ctx);

  void enterTypeArguments(TypeArgumentsContext ctx);

  void exitTypeArguments(TypeArgumentsContext ctx);

  /**
   * TypeRefContext and QualifiedNameContext have separate pairs; a qualified name found under a
   * type reference fires its pair between enterTypeRef and exitTypeRef.
   */
  void enterTypeRef(TypeRefContext ctx);

  void exitTypeRef(TypeRefContext ctx);

  void enterQualifiedName(QualifiedNameContext ctx);

  void exitQualifiedName(QualifiedNameContext ctx);

  void enterVariableDecl(VariableDeclContext ctx);

  void exitVariableDecl(VariableDeclContext ctx);

  /**
   * ParamsContext has its own pair, separate from the ParameterList pair; which pair fires depends
   * only on the class of the node being walked.
   */
  void enterParams(ParamsContext ctx);

  void exitParams(ParamsContext ctx);

  void enterVariableDeclarator(VariableDeclaratorContext ctx);

  void exitVariableDeclarator(VariableDeclaratorContext ctx);

  void enterInitializer(InitializerContext ctx);

  void exitInitializer(InitializerContext ctx);

  /**
   * When an ElseClauseContext lies under an IfStmtContext, its enter and exit calls nest between
   * enterIfStmt and exitIfStmt, so if-level state is still live while the else clause is handled.
   */
  void enterIfStmt(IfStmtContext ctx);

  void exitIfStmt(IfStmtContext ctx);

  void enterElseClause(ElseClauseContext ctx);

  void exitElseClause(ElseClauseContext ctx);

  void enterWhileStmt(WhileStmtContext ctx);

  void exitWhileStmt(WhileStmtContext ctx);

  void enterDoWhileStmt(DoWhileStmtContext ctx);

  void exitDoWhileStmt(DoWhileStmtContext ctx);

  void enterAssignStmt(AssignStmtContext ctx);

  void exitAssignStmt(AssignStmtContext ctx);

  void enterForStmt(ForStmtContext ctx);

  void exitForStmt(ForStmtContext ctx);

  void enterForInit(ForInitContext ctx);

  void exitForInit(ForInitContext ctx);

  void enterReturnStmt(ReturnStmtContext ctx);

  void exitReturnStmt(ReturnStmtContext ctx);

  void enterForUpdate(ForUpdateContext ctx);

  void exitForUpdate(ForUpdateContext ctx);

  void enterForEachStmt(ForEachStmtContext ctx);

  void exitForEachStmt(ForEachStmtContext ctx);

  void enterBreakStmt(BreakStmtContext ctx);

  void exitBreakStmt(BreakStmtContext ctx);

  void enterContinueStmt(ContinueStmtContext ctx);

  void exitContinueStmt(ContinueStmtContext ctx);

  void enterThrowStmt(ThrowStmtContext ctx);

  void exitThrowStmt(ThrowStmtContext ctx);

  /**
   * ReturnContext is a different class from ReturnStmtContext, so this pair and the ReturnStmt
   * pair never fire for the same node, and code that handles both must implement both.
   */
  void enterReturn(ReturnContext ctx);

  void exitReturn(ReturnContext ctx);

  /**
   * Catch and finally clause nodes found under a TryStmtContext nest their calls inside
   * enterTryStmt and exitTryStmt.
   */
  void enterTryStmt(TryStmtContext ctx);

  void exitTryStmt(TryStmtContext ctx);

  void enterCatchClause(CatchClauseContext ctx);

  void exitCatchClause(CatchClauseContext ctx);

  void enterFinallyClause(FinallyClauseContext ctx);

  void exitFinallyClause(FinallyClauseContext ctx);

  void enterSwitchStmt(SwitchStmtContext ctx);

  void exitSwitchStmt(SwitchStmtContext ctx);

  void enterSwitchCase(SwitchCaseContext ctx);

  void exitSwitchCase(SwitchCaseContext ctx);

  void enterDefaultCase(DefaultCaseContext ctx);

  void exitDefaultCase(DefaultCaseContext ctx);

  void enterExpressionStmt(ExpressionStmtContext ctx);

  void exitExpressionStmt(ExpressionStmtContext ctx);

  void enterEmptyStmt(EmptyStmtContext ctx);

  void exitEmptyStmt(EmptyStmtContext ctx);

  void enterLabeledStmt(LabeledStmtContext ctx);

  void exitLabeledStmt(LabeledStmtContext ctx);

  void enterYieldStmt(YieldStmtContext ctx);

  void exitYieldStmt(YieldStmtContext ctx);

  void enterArrayType(ArrayTypeContext ctx);

  void exitArrayType(ArrayTypeContext ctx);

  void enterLambda(LambdaContext ctx);

  void exitLambda(LambdaContext ctx);

  void enterLambdaParams(LambdaParamsContext ctx);

  void exitLambdaParams(LambdaParamsContext ctx);

  void enterTypeDecl(TypeDeclContext ctx);

  void exitTypeDecl(TypeDeclContext ctx);

  void enterLambdaBody(LambdaBodyContext ctx);

  void exitLambdaBody(LambdaBodyContext ctx);

  /**
   * Receives the LiteralContext rule node; the expression alternative LiteralExprContext reports
   * through enterLiteralExpr instead, and a walk that meets both classes calls both pairs.
   */
  void enterLiteral(LiteralContext ctx);

  void exitLiteral(LiteralContext ctx);

  void enterIntegerLiteral(IntegerLiteralContext ctx);

  void exitIntegerLiteral(IntegerLiteralContext ctx);

  void enterStatement(StatementContext ctx);

  void exitStatement(StatementContext ctx);

  void enterFloatLiteral(FloatLiteralContext ctx);

  void exitFloatLiteral(FloatLiteralContext ctx);

  void enterStringLiteral(StringLiteralContext ctx);

  void exitStringLiteral(StringLiteralContext ctx);

  void enterBlock(BlockContext ctx);

  void exitBlock(BlockContext ctx);

  void enterBooleanLiteral(BooleanLiteralContext ctx);

  void exitBooleanLiteral(BooleanLiteralContext ctx);

  void enterNullLiteral(NullLiteralContext ctx);

  void exitNullLiteral(NullLiteralContext ctx);

  void enterCharLiteral(CharLiteralContext ctx);

  void exitCharLiteral(CharLiteralContext ctx);

  /**
   * For a MapLiteralContext with MapEntryContext children, each entry's pair falls between
   * enterMapLiteral and exitMapLiteral.
   */
  void enterMapLiteral(MapLiteralContext ctx);

  void exitMapLiteral(MapLiteralContext ctx);

  void enterMapEntry(MapEntryContext ctx);

  void exitMapEntry(MapEntryContext ctx);

  void enterArrayLiteral(ArrayLiteralContext ctx);

  void exitArrayLiteral(ArrayLiteralContext ctx);

  void enterTupleLiteral(TupleLiteralContext ctx);

  void exitTupleLiteral(TupleLiteralContext ctx);

  void enterCall(CallContext ctx);

  void exitCall(CallContext ctx);

  void enterIndexExpr(IndexExprContext ctx);

  void exitIndexExpr(IndexExprContext ctx);

  /**
   * MemberAccessContext is a plain rule node built from a parent and invoking state, not a
   * subclass of ExpressionContext.
   */
  void enterMemberAccess(MemberAccessContext ctx);

  void exitMemberAccess(MemberAccessContext ctx);

  void enterSliceExpr(SliceExprContext ctx);

  void exitSliceExpr(SliceExprContext ctx);

  void enterArguments(ArgumentsContext ctx);

  void exitArguments(ArgumentsContext ctx);

  void enterArgument(ArgumentContext ctx);

  void exitArgument(ArgumentContext ctx);

  /**
   * NamedArgumentContext is its own class, so a named argument triggers this pair and not the
   * Argument pair.
   */
  void enterNamedArgument(NamedArgumentContext ctx);

  void exitNamedArgument(NamedArgumentContext ctx);

  void enterName(NameContext ctx);

  void exitName(NameContext ctx);

  void enterCondition(ConditionContext ctx);

  void exitCondition(ConditionContext ctx);

  void enterAddExpr(AddExprContext ctx);

  void exitAddExpr(AddExprContext ctx);

  /**
   * No method here takes an ExpressionContext; expression nodes such as MulExprContext or
   * OrExprContext reach a listener only through the pair for their labeled alternative, so each
   * alternative a listener cares about needs its own implementation.
   */
  void enterMulExpr(MulExprContext ctx);

  void exitMulExpr(MulExprContext ctx);

  void enterList(ListContext ctx);

  void exitList(ListContext ctx);

  void enterCompareExpr(CompareExprContext ctx);

  void exitCompareExpr(CompareExprContext ctx);

  void enterEqualityExpr(EqualityExprContext ctx);

  void exitEqualityExpr(EqualityExprContext ctx);

  void enterAndExpr(AndExprContext ctx);

  void exitAndExpr(AndExprContext ctx);

  void enterOrExpr(OrExprContext ctx);

  void exitOrExpr(OrExprContext ctx);

  void enterTuple(TupleContext ctx);

  void exitTuple(TupleContext ctx);

  void enterTernaryExpr(TernaryExprContext ctx);

  void exitTernaryExpr(TernaryExprContext ctx);

  void enterNegateExpr(NegateExprContext ctx);

  void exitNegateExpr(NegateExprContext ctx);

  void enterPowerExpr(PowerExprContext ctx);

  void exitPowerExpr(PowerExprContext ctx);

  void enterShiftExpr(ShiftExprContext ctx);

  void exitShiftExpr(ShiftExprContext ctx);

  void enterBitAndExpr(BitAndExprContext ctx);

  void exitBitAndExpr(BitAndExprContext ctx);

  void enterBitOrExpr(BitOrExprContext ctx);

  void exitBitOrExpr(BitOrExprContext ctx);

  void enterBitXorExpr(BitXorExprContext ctx);

  void exitBitXorExpr(BitXorExprContext ctx);

  void enterInstanceOfExpr(InstanceOfExprContext ctx);

  void exitInstanceOfExpr(InstanceOfExprContext ctx);

  void enterCastExpr(CastExprContext ctx);

  void exitCastExpr(CastExprContext ctx);

  void enterNot(NotContext ctx);

  void exitNot(NotContext ctx);

  void enterParenExpr(ParenExprContext ctx);

  void exitParenExpr(ParenExprContext ctx);

  void enterIdentifierExpr(IdentifierExprContext ctx);

  void exitIdentifierExpr(IdentifierExprContext ctx);

  void enterLiteralExpr(LiteralExprContext ctx);

  void exitLiteralExpr(LiteralExprContext ctx);

  void enterNewExpr(NewExprContext ctx);

  void exitNewExpr(NewExprContext ctx);

  void enterThisExpr(ThisExprContext ctx);

  void exitThisExpr(ThisExprContext ctx);

  void enterSuperExpr(SuperExprContext ctx);

  void exitSuperExpr(SuperExprContext ctx);

  /**
   * PreIncrementExprContext and PostIncrementExprContext are separate alternatives, so code that
   * treats both forms alike must implement both pairs.
   */
  void enterPreIncrementExpr(PreIncrementExprContext ctx);

  void exitPreIncrementExpr(PreIncrementExprContext ctx);

  void enterPostIncrementExpr(PostIncrementExprContext ctx);

  void exitPostIncrementExpr(PostIncrementExprContext ctx);

  void enterAssignExpr(AssignExprContext ctx);

  void exitAssignExpr(AssignExprContext ctx);

  void enterCompoundAssignExpr(CompoundAssignExprContext ctx);

  void exitCompoundAssignExpr(CompoundAssignExprContext ctx);

  void enterRangeExpr(RangeExprContext ctx);

  void exitRangeExpr(RangeExprContext ctx);

  void enterInExpr(InExprContext ctx);

  void exitInExpr(InExprContext ctx);

  void enterIsExpr(IsExprContext ctx);

  void exitIsExpr(IsExprContext ctx);

  void enterElvisExpr(ElvisExprContext ctx);

  void exitElvisExpr(ElvisExprContext ctx);

  void enterSafeCallExpr(SafeCallExprContext ctx);

  void exitSafeCallExpr(SafeCallExprContext ctx);

  void enterSpreadExpr(SpreadExprContext ctx);

  void exitSpreadExpr(SpreadExprContext ctx);

  void enterAwaitExpr(AwaitExprContext ctx);

  void exitAwaitExpr(AwaitExprContext ctx);

  void enterTypeofExpr(TypeofExprContext ctx);

  void exitTypeofExpr(TypeofExprContext ctx);

  void enterLambdaExpr(LambdaExprContext ctx);

  void exitLambdaExpr(LambdaExprContext ctx);

  void enterMethodRefExpr(MethodRefExprContext ctx);

  void exitMethodRefExpr(MethodRefExprContext ctx);

  void enterConcatExpr(ConcatExprContext ctx);

  void exitConcatExpr(ConcatExprContext ctx);

  /**
   * MatchExprContext is an expression alternative, while MatchArmContext and PatternContext are
   * plain rule nodes; where arms and patterns sit under a match, their pairs nest inside
   * enterMatchExpr and exitMatchExpr.
   */
  void enterMatchExpr(MatchExprContext ctx);

  void exitMatchExpr(MatchExprContext ctx);

  void enterMatchArm(MatchArmContext ctx);

  void exitMatchArm(MatchArmContext ctx);

  void enterPattern(PatternContext ctx);

  void exitPattern(PatternContext ctx);

  void enterChainedExpr(ChainedExprContext ctx);

  void exitChainedExpr(ChainedExprContext ctx);

  void enterGuard(GuardContext ctx);

  void exitGuard(GuardContext ctx);

  void enterDestructure(DestructureContext ctx);

  void exitDestructure(DestructureContext ctx);

  void enterImportAlias(ImportAliasContext ctx);

  void exitImportAlias(ImportAliasContext ctx);

  void enterExportDecl(ExportDeclContext ctx);

  void exitExportDecl(ExportDeclContext ctx);

  void enterModuleDecl(ModuleDeclContext ctx);

  void exitModuleDecl(ModuleDeclContext ctx);

  void enterCallExpr(CallExprContext ctx);

  void exitCallExpr(CallExprContext ctx);

  void enterAnnotationArgs(AnnotationArgsContext ctx);

  void exitAnnotationArgs(AnnotationArgsContext ctx);

  void enterAnnotationArg(AnnotationArgContext ctx);

  void exitAnnotationArg(AnnotationArgContext ctx);

  /**
   * ModifierContext and ModifiersContext are different classes; a listener gets enterModifier only
   * for the former and enterModifiers only for the latter.
   */
  void enterModifier(ModifierContext ctx);

  void exitModifier(ModifierContext ctx);

  void enterVisibility(VisibilityContext ctx);

  void exitVisibility(VisibilityContext ctx);

  void enterReturnType(ReturnTypeContext ctx);

  void exitReturnType(ReturnTypeContext ctx);

  void enterModifiers(ModifiersContext ctx);

  void exitModifiers(ModifiersContext ctx);

  void enterAnnotation(AnnotationContext ctx);

  void exitAnnotation(AnnotationContext ctx);

  void enterGenericType(GenericTypeContext ctx);

  void exitGenericType(GenericTypeContext ctx);

  /**
   * PrimitiveTypeContext and NullableTypeContext each have their own pair; when one type node
   * contains another, the inner pair fires entirely within the outer one.
   */
  void enterPrimitiveType(PrimitiveTypeContext ctx);

  void exitPrimitiveType(PrimitiveTypeContext ctx);

  void enterFunctionType(FunctionTypeContext ctx);

  void exitFunctionType(FunctionTypeContext ctx);

  void enterNullableType(NullableTypeContext ctx);

  void exitNullableType(NullableTypeContext ctx);

  void enterUnionType(UnionTypeContext ctx);

  void exitUnionType(UnionTypeContext ctx);

  void enterTypeAlias(TypeAliasContext ctx);

  void exitTypeAlias(TypeAliasContext ctx);

  void enterConstDecl(ConstDeclContext ctx);

  void exitConstDecl(ConstDeclContext ctx);

  void enterStaticBlock(StaticBlockContext ctx);

  void exitStaticBlock(StaticBlockContext ctx);

  void enterDocComment(DocCommentContext ctx);

  void exitDocComment(DocCommentContext ctx);

  /**
   * Like every method in this interface it has no default body, so an implementation must supply
   * it, even as an empty method, before it can be instantiated.
   */
  void enterEndOfFile(EndOfFileContext ctx);

  void exitEndOfFile(EndOfFileContext ctx);
}
